/*
 * Offers a quick fix that makes a PHP method non-final. It rewrites the method's modifier to one
 * whose abstractness is IMPLEMENTED. The fix runs with no write action of its own, so it can check
 * read-only status first and then open a write action just for the modifier change.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpChangeMethodModifiersQuickFix;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMakeMethodNonFinalQuickFix extends LocalQuickFixOnPsiElement {

  public PhpMakeMethodNonFinalQuickFix(final Method element) {
    super(element);
  }

  @Override
  public @NotNull String getText() {
    // The stored element can be lost or replaced after the fix is created, so a failed cast falls
    // back to the generic family name instead of naming a method.
    Method method = ObjectUtils.tryCast(getStartElement(), Method.class);
    if (method == null) {
      return getFamilyName();
    }

    return PhpBundle.message("intention.name.make.non.final", PhpLangUtil.toPresentableFQN(PhpLangUtil.toShortName(method.getFQN())));
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Method method = ObjectUtils.tryCast(startElement, Method.class);
    if (method == null) return;

    // If the file is read-only and the user does not make it writable, the fix stops before any
    // change is attempted.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(method)) return;
    // The new modifier is copied from the current one with only its abstractness replaced by
    // IMPLEMENTED.
    WriteAction.run(() -> PhpChangeMethodModifiersQuickFix.changeMethodModifier(method, method.getModifier().copy(PhpModifier.Abstractness.IMPLEMENTED)));
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false is what lets invoke check read-only status outside a write action and wrap
    // only the edit in WriteAction.run.
    return false;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("php.make.method.non.final.quick.fix.family.name");
  }
}
