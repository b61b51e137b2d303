/*
 * Generates getters for a PHP class from the editor. The action hands its work to an anonymous
 * subclass of the shared accessor handler. That subclass builds getters with the accessor
 * generator, offers only fields that have no getter yet, and shows just the settings link with no
 * fluent-setters checkbox.
 */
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

public class PhpGenerateGettersAction extends CodeInsightAction {
  private final PhpGenerateFieldAccessorHandlerBase myHandler = new PhpGenerateFieldAccessorHandlerBase() {
    @Override
    protected PhpAccessorMethodData[] createAccessors(PhpClass targetClass, PsiElement field) {
      // The cast holds because collectFields wraps only Field objects.
      return new PhpAccessorsGenerator(targetClass, (Field) field).createGetters(false);
    }

    @Override
    protected boolean isSelectable(PhpClass phpClass, Field field) {
      // A field with any existing getter is left out; if every field has one, invoke shows the
      // error message below.
      return new PhpAccessorsGenerator(phpClass, field).findGetters().length == 0;
    }

    @Override
    @Nls
    protected String getErrorMessage() {
      return PhpBundle.message("no.private.fields.to.generate.getters.for");
    }

    @Override
    protected boolean containsSetters() {
      return false;
    }

    @Override
    protected boolean containsGetters() {
      return true;
    }
  };

  @Override
  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    return myHandler.isValidFor(editor, file);
  }

  @NotNull
  @Override
  protected CodeInsightActionHandler getHandler() {
    return myHandler;
  }
}
