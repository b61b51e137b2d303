package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Reports classes, functions and methods without a PHPDoc comment; subclasses decide which of
 * them need one. Closures are never reported, they have no name to document.
 */
public abstract class PhpMissingDocCommentBaseInspection extends PhpInspection {

  /** Whether the element, which has no doc comment, should get one. */
  protected abstract boolean isDocCommentNeededFor(@NotNull PhpNamedElement element);

  /** Whether the function is a class constructor ({@code __construct}). */
  public static boolean isConstructor(@NotNull Function function) {
    // PHP method names are case-insensitive, so "__CONSTRUCT" counts too. A global function of
    // that name does not.
    return function instanceof Method && "__construct".equalsIgnoreCase(function.getName());
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass element) {
        if (!element.isAnonymous()) check(element);
      }

      @Override
      public void visitPhpFunction(Function element) {
        if (!element.isClosure()) check(element);
      }

      @Override
      public void visitPhpMethod(Method element) {
        check(element);
      }

      private void check(@NotNull PhpNamedElement element) {
        // Subclasses are consulted only about elements that have no doc comment yet.
        if (element.getDocComment() != null || !isDocCommentNeededFor(element)) return;
        final PsiElement nameIdentifier = element.getNameIdentifier();
        // Without a name identifier there is nothing to anchor the problem on, so nothing is
        // reported.
        if (nameIdentifier == null) return;
        // The quick fix variant depends on whether the check runs on the fly or in batch.
        holder.registerProblem(nameIdentifier, PhpBundle.message("inspection.message.missing.phpdoc.comment"),
                               isOnTheFly ? GeneratePhpDocQuickFix.ON_THE_FLY : GeneratePhpDocQuickFix.INSTANCE);
      }
    };
  }
}
