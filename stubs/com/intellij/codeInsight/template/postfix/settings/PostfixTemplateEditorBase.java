// Stand-in for the IDE platform's PostfixTemplateEditorBase: a plain Swing panel with the template text, its expression conditions and the
// "apply to the topmost expression" box.
package com.intellij.codeInsight.template.postfix.settings;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateEditor;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.editable.EditablePostfixTemplateWithMultipleExpressions;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public abstract class PostfixTemplateEditorBase<Condition extends PostfixTemplateExpressionCondition> implements PostfixTemplateEditor {
  protected final @NotNull PostfixTemplateProvider myProvider;
  protected final @NotNull Editor myTemplateEditor;
  protected final DefaultListModel<Condition> myExpressionTypesListModel = new DefaultListModel<>();
  protected final JCheckBox myApplyToTheTopmostJBCheckBox = new JCheckBox("Apply to the topmost expression");
  protected final JPanel myEditTemplateAndConditionsPanel = new JPanel();

  protected PostfixTemplateEditorBase(@NotNull PostfixTemplateProvider provider, boolean showExpressionTypes) {
    myProvider = provider;
    myTemplateEditor = new EditorImpl(new DocumentImpl(""), null, null);
    myEditTemplateAndConditionsPanel.setLayout(new BoxLayout(myEditTemplateAndConditionsPanel, BoxLayout.Y_AXIS));
    if (showExpressionTypes) myEditTemplateAndConditionsPanel.add(new JList<>(myExpressionTypesListModel));
    myEditTemplateAndConditionsPanel.add(myApplyToTheTopmostJBCheckBox);
    myEditTemplateAndConditionsPanel.add(new JTextArea());
    fillConditions(new DefaultActionGroup());
  }

  /** Adds the actions that add expression conditions. */
  protected abstract void fillConditions(@NotNull DefaultActionGroup conditionsActionGroup);

  /** Shows the template's text, conditions and topmost setting (or empty ones for a new template). */
  @SuppressWarnings("unchecked")
  public void setTemplate(@Nullable PostfixTemplate template) {
    myExpressionTypesListModel.clear();
    if (template instanceof EditablePostfixTemplateWithMultipleExpressions) {
      EditablePostfixTemplateWithMultipleExpressions<?> editable = (EditablePostfixTemplateWithMultipleExpressions<?>)template;
      myTemplateEditor.getDocument().setText(editable.getLiveTemplate().getString());
      for (Object condition : editable.getExpressionConditions()) myExpressionTypesListModel.addElement((Condition)condition);
      myApplyToTheTopmostJBCheckBox.setSelected(editable.isUseTopmostExpression());
    }
    else {
      myTemplateEditor.getDocument().setText("");
      myApplyToTheTopmostJBCheckBox.setSelected(true);
    }
  }
}
