/*
 * Turns an abstract PHP method into an implemented one. applyFix climbs from the problem element
 * to the enclosing method and rewrites its modifier through PhpChangeMethodModifiersQuickFix, then
 * addBody supplies a body. The body is taken from a throwaway method parsed from text, and its
 * brace block replaces the method's last child. The fix holds no fields, so the single INSTANCE
 * serves every use.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMakeMethodNonAbstractQuickFix implements LocalQuickFix {
  public final static LocalQuickFix INSTANCE = new PhpMakeMethodNonAbstractQuickFix();

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("php.make.method.non.abstract.quick.fix.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement method = descriptor.getStartElement();
    // Finds the nearest Method at or above the start element; when there is none the fix changes
    // nothing.
    final Method enclosedMethod = PhpPsiUtil.getParentByCondition(method, false, Method.INSTANCEOF);
    if (enclosedMethod != null) {
      // The modifier is copied with its abstractness set to IMPLEMENTED rather than built anew.
      PhpChangeMethodModifiersQuickFix.changeMethodModifier(enclosedMethod, enclosedMethod.getModifier().copy(PhpModifier.Abstractness.IMPLEMENTED));

      addBody(enclosedMethod);
    }
  }

  protected void addBody(Method enclosedMethod) {
    // A method that already has a brace block keeps it, so a repeated run does not add a second
    // body.
    if (PhpPsiUtil.getChildByCondition(enclosedMethod, GroupStatement.INSTANCEOF) != null) return;

    final Method dummyMethod = PhpPsiElementFactory
      .createMethod(enclosedMethod.getProject(), String.format("public function a() {\n        // TODO: Implement %s() method.\n    }", enclosedMethod.getName()));

    final PsiElement dummyGroupStatement = PhpPsiUtil.getChildByCondition(dummyMethod, GroupStatement.INSTANCEOF);
    if (dummyGroupStatement == null) return;

    // An abstract method ends in a semicolon, its last child, and replacing that with the block
    // makes the declaration end in the new body.
    final PsiElement semicolon = enclosedMethod.getLastChild();

    semicolon.replace(dummyGroupStatement);
  }
}
