/*
 * An intention offered when the caret is on the name of a non-test PHP class, or on the name of
 * one of that class's own methods. Invoking it runs a fresh PhpNewTestAction for the element's
 * file and the file's directory, so the same dialog and method generation apply.
 */
package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpNewTestIntention extends PsiElementBaseIntentionAction {
  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiFile file = element.getContainingFile();
    // A file with no parent directory has nowhere to place the test, so nothing happens.
    if (file != null && file.getParent() != null) {
      new PhpNewTestAction().invoke(project, file.getParent(), file, null, editor);
    }
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (element.getContainingFile() instanceof PhpFile) {
      PhpClass aClass = PsiTreeUtil.getParentOfType(element, PhpClass.class, false);
      // Availability is limited to name identifiers. A caret inside a method body, or on a class
      // that is already a test class, does not offer it.
      return aClass != null && !PhpUnitUtil.isTestClass(aClass) &&
             (element.equals(aClass.getNameIdentifier()) ||
              ContainerUtil.exists(aClass.getOwnMethods(), (Method method) -> element.equals(method.getNameIdentifier())));
    }
    return false;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    // Family name and text are the same bundle string, reused through getNameText.
    return getNameText();
  }

  @Override
  public @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  public boolean startInWriteAction() {
    // The intention itself makes no edits; the delegated action opens its own write command once
    // the dialog is confirmed.
    return false;
  }

  @Nls
  public static String getNameText() {
    return PhpBundle.message("actions.new.test.class.action.description");
  }
}
