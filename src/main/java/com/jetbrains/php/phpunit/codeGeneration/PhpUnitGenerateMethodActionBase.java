package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generate action of a PHPUnit test class: inserts at the caret a method made from the file template the subclass names, as a
 * live template whose variable parts the subclass marks, so the user can edit them in place.
 */
public abstract class PhpUnitGenerateMethodActionBase extends CodeInsightAction {
  @NotNull
  @Override
  protected CodeInsightActionHandler getHandler() {
    return new CodeInsightActionHandler() {
      @Override
      public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
        PhpClass testClass = findTestClass(editor, file);
        // Without a test class around the caret nothing is inserted.
        if (testClass == null) return;
        String methodText = PhpCodeUtil.getCodeTemplate(getTemplateName(), getProperties(testClass), project);
        // An ad hoc template with an empty key and group; it is only started here, never
        // registered.
        Template template = TemplateManager.getInstance(project).createTemplate("", "");
        // The inserted method is reformatted to the code style, so the file template need not
        // match the indentation at the caret.
        template.setToReformat(true);
        // The segments must be filled before the template starts, since starting it inserts them.
        fillVariablesSegments(methodText, template);
        TemplateManager.getInstance(project).startTemplate(editor, template);
      }

      @Override
      public boolean startInWriteAction() {
        // The template inserts its text in a command of its own.
        return false;
      }
    };
  }

  @Override
  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    PhpClass testClass = findTestClass(editor, file);
    // Uses the same lookup as invoke, so the action is offered only where invoke finds a class.
    return testClass != null && isValidForClass(testClass);
  }

  /** Whether the method may be generated in this test class; by default always. */
  protected boolean isValidForClass(@NotNull PhpClass testClass) {
    return true;
  }

  /** The file template of the method. */
  @NotNull
  protected abstract String getTemplateName();

  /** The values the template is filled with; by default none beyond the template's own. */
  @NotNull
  protected Properties getProperties(PhpClass testClass) {
    return new Properties();
  }

  /** Turns the method text into the template's segments; by default the whole text is fixed. */
  protected void fillVariablesSegments(@NotNull String methodText, @NotNull Template methodTemplate) {
    // Subclasses override this to add variable segments; the default gives a template with nothing
    // to edit.
    methodTemplate.addTextSegment(methodText);
  }

  /** The PHPUnit test class around the caret, or null when the caret is not in one. */
  @Nullable
  private static PhpClass findTestClass(@NotNull Editor editor, @NotNull PsiFile file) {
    if (!(file instanceof PhpFile)) return null;
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    PhpClass aClass = PsiTreeUtil.getParentOfType(element, PhpClass.class);
    // A class that is not a PHPUnit test class, or a caret outside any class, gives null.
    return aClass != null && PhpUnitUtil.isTestClass(aClass) ? aClass : null;
  }
}
