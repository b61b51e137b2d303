package com.jetbrains.php.lang.inspections.phpunit.quickfix;

import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.inspections.phpunit.AssertType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitAssertEqualsWithDeltaQuickFix extends PhpUnitReplaceAssertMethodReferenceQuickFix {

  public PhpUnitAssertEqualsWithDeltaQuickFix(@NotNull AssertType assertType) {
    // The 4 is the argument count the base fix is built with.
    super(assertType + AssertParameter.DELTA.getMethodNameSuffix(), 4);
  }

  @Override
  protected PsiElement @Nullable [] createNewParameters(PsiElement @NotNull [] parameters) {
    PsiElement[] newParametersArray = super.createNewParameters(parameters);
    // A base result that is missing or not exactly four elements long cancels the fix by returning
    // null.
    if (newParametersArray == null || newParametersArray.length != 4) {
      return null;
    }
    // Swaps the third and fourth elements, so (a, b, c, d) becomes (a, b, d, c).
    ArrayUtil.swap(newParametersArray, 2, 3);
    return newParametersArray;
  }
}
