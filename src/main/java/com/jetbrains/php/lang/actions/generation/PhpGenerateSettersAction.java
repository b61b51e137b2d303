package com.jetbrains.php.lang.actions.generation;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Generate action for setters of a class's fields; availability, the chooser and the generation
 * all come from the shared field accessor handler.
 */
public class PhpGenerateSettersAction extends CodeInsightAction {
  /**
   * Setter handler. It offers only fields that do not already have a setter; the chooser's fluent setters box picks the fluent form.
   */
  private final PhpGenerateFieldAccessorHandlerBase myHandler = new PhpGenerateFieldAccessorHandlerBase() {
    @Override
    protected PhpAccessorMethodData[] createAccessors(PhpClass targetClass, PsiElement field) {
      // The cast relies on the chooser offering only Field elements, the type isSelectable takes.
      return new PhpAccessorsGenerator(targetClass, (Field) field).createSetters(isFluentSetters(), false);
    }

    @Override
    protected boolean isSelectable(PhpClass phpClass, Field field) {
      // A field that already has any setter is not offered, so no second setter is generated for
      // it.
      return new PhpAccessorsGenerator(phpClass, field).findSetters().length == 0;
    }

    @Override
    @Nls
    protected String getErrorMessage() {
      return PhpBundle.message("no.private.fields.to.generate.setters.for");
    }

    @Override
    protected boolean containsSetters() {
      return true;
    }
  };

  @Override
  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // Availability in a file is decided by the same handler that later runs the action.
    return myHandler.isValidFor(editor, file);
  }

  @NotNull
  @Override
  protected CodeInsightActionHandler getHandler() {
    return myHandler;
  }
}
