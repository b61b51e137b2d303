/*
 * Reports the index of a subscript applied to a string value when that index is not int-like. The
 * visitor skips chained accesses and empty indexes such as $s[]. It also skips indexes that
 * isIntTypeOrAmbiguous accepts, checking the index before the value. It reports only when
 * isStringType confirms the subscripted value is a string.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIllegalStringOffsetInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayAccessExpression(@NotNull ArrayAccessExpression element) {
        final PsiElement value = element.getValue();
        // skip accesses made on the result of another array access
        if (value instanceof ArrayAccessExpression) {
          return;
        }
        final ArrayIndex index = element.getIndex();
        // An empty range covers the append form $s[] = 'x', which has no index to judge.
        if (index == null || index.getTextRange().isEmpty()) {
          return;
        }
        if (isIntTypeOrAmbiguous(index.getValue())) {
          return;
        }

        if (isStringType(value)) {
          holder.registerProblem(index, PhpBundle.message("inspection.illegal.string.offset.problem", index.getText()));
        }
      }
    };
  }

  /**
   * True for a string literal, or when the global type with unknowns removed equals string
   * exactly; string|int is not equal, so such a value is never reported.
   */
  private static boolean isStringType(@Nullable PsiElement value) {
    if (PhpPsiUtil.isOfType(value, PhpElementTypes.STRING)) {
      return true;
    }
    if (value instanceof PhpTypedElement) {
      final var valueType = ((PhpTypedElement)value).getGlobalType().filterUnknown();
      if (PhpType.STRING.equals(valueType)) {
        return true;
      }
    }

    return false;
  }

  private static boolean isIntTypeOrAmbiguous(@Nullable PsiElement index) {
    // A quoted literal counts as non-int even when its text is digits, so $s['0'] is reported.
    if (PhpPsiUtil.isOfType(index, PhpElementTypes.STRING)) {
      return false;
    }
    if (PhpPsiUtil.isOfType(index, PhpElementTypes.NUMBER)) {
      return true;
    }
    if (index instanceof PhpTypedElement) {
      // The local type is checked against int globally; an index that may be int, or whose global
      // type is ambiguous, is treated as int-like and left unreported.
      final PhpType valueType = ((PhpTypedElement)index).getType();
      if (PhpType.intersectsGlobal(index.getProject(), valueType, PhpType.INT)) {
        return true;
      }
      if (valueType.global(index.getProject()).isAmbiguous()) {
        return true;
      }
    }
    // Any other index, including one with no type at all, is treated as non-int and reported when
    // the value is a string.
    return false;
  }
}
