/*
 * Settings editor for user-defined PHP postfix templates. It builds a PhpEditablePostfixTemplate
 * from the editor's current state: the conditions in the list model, the text typed in the
 * template editor, and the topmost checkbox.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.settings.PostfixTemplateEditorBase;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class PhpPostfixTemplateEditor extends PostfixTemplateEditorBase<PostfixTemplateExpressionCondition<PhpExpression>> {

  public PhpPostfixTemplateEditor(PhpPostfixTemplateProvider provider) {
    super(provider, false);
  }

  @Override
  protected void fillConditions(@NotNull DefaultActionGroup conditionsActionGroup) {
  }

  @NotNull
  @Override
  public PostfixTemplate createTemplate(@NotNull String id, @NotNull String name) {
    // A LinkedHashSet keeps the conditions in list order and drops duplicates.
    Set<PostfixTemplateExpressionCondition<PhpExpression>> conditions = new LinkedHashSet<>();
    ContainerUtil.addAll(conditions, myExpressionTypesListModel.elements());

    String templateText = myTemplateEditor.getDocument().getText();
    boolean useTopmostExpression = myApplyToTheTopmostJBCheckBox.isSelected();
    // Templates built here always carry an empty example string.
    return new PhpEditablePostfixTemplate(id, name, templateText, "", conditions, useTopmostExpression, myProvider);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myEditTemplateAndConditionsPanel;
  }

}
