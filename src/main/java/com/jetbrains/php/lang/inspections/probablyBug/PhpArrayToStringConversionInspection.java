/*
 * Reports a problem on each element the to-string visitor hands to checkImplementation when that
 * element's type, once completed for the project, is an array. No quick fix is offered.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

public class PhpArrayToStringConversionInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpToStringImplementationVisitor() {
      @Override
      protected void checkImplementation(@NotNull PsiElement toStringElement) {
        // global() completes the locally inferred type in the holder's project before isArray
        // tests it.
        if (PhpType.isArray(getToStringElementType(toStringElement).global(holder.getProject()))) {
          holder.registerProblem(toStringElement,
                                 PhpBundle.message("inspection.message.array.to.string.conversion"),
                                 LocalQuickFix.EMPTY_ARRAY);
        }
      }
    };
  }
}
