package com.jetbrains.php.lang.inspections.phpunit.quickfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitAssertSameSizeQuickFix extends PhpUnitReplaceCountFunctionParameterQuickFix {

  public PhpUnitAssertSameSizeQuickFix(@NotNull String newMethodNamePrefix, int parametersNumber) {
    super(newMethodNamePrefix + "SameSize", parametersNumber);
  }

  @Override
  protected PsiElement @Nullable [] createNewParameters(PsiElement @NotNull [] parameters) {
    PsiElement[] newParametersArray = super.createNewParameters(parameters);
    // A null base result cancels the fix before the helper runs.
    if (newParametersArray == null) {
      return null;
    }

    newParametersArray = replaceFunctionParameterWithFirstFunctionArgument(newParametersArray, 0);
    return newParametersArray;
  }
}
