/*
 * Flags array access whose base value's type, with unknown parts dropped, consists only of scalar
 * types other than string, such as indexing an int or bool. For `$a[0][1]` only `$a` is examined,
 * because an access whose value is itself an array access is skipped.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayAccessOnIllegalTypeInspection extends PhpInspection {
  /**
   * Scalar types with string filtered out, since PHP strings allow offset access.
   */
  private static final PhpType NOT_ALLOWED_TYPES = PhpType.SCALAR.filter(PhpType.STRING);

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
        PhpTypedElement reference = ObjectUtils.tryCast(expression.getValue(), PhpTypedElement.class);
        if (reference == null || reference instanceof ArrayAccessExpression) return;
        expression.getProject();
        PhpType types = reference.getGlobalType().filterUnknown();
        // Every remaining type must be disallowed, so `int|array` is not reported, and an empty
        // type is skipped.
        if (!types.isEmpty() && NOT_ALLOWED_TYPES.getTypes().containsAll(types.getTypes())) {
          holder.registerProblem(expression.getValue(),
                                 PhpBundle.message("inspection.message.illegal.array.offset.access", types.toStringResolved()));
        }
      }
    };
  }

  @Nullable
  @Override
  protected ProblemHighlightType getPhp8CustomSeverity() {
    // On PHP 8 the problem is shown as a warning.
    return ProblemHighlightType.WARNING;
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP740;
  }
}
