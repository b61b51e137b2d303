/*
 * Extends the assert-renaming fix: after the first N arguments are kept, the second argument, if
 * it is a function call, is replaced by that call's first argument, so an argument like count($a)
 * becomes $a.
 */
package com.jetbrains.php.lang.inspections.phpunit.quickfix;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitReplaceCountFunctionParameterQuickFix extends PhpUnitReplaceAssertMethodReferenceQuickFix {
  public PhpUnitReplaceCountFunctionParameterQuickFix(@NotNull String newMethodName, int parametersNumber) {
    super(newMethodName, parametersNumber);
  }

  @Override
  protected PsiElement @Nullable [] createNewParameters(PsiElement @NotNull [] parameters) {
    PsiElement[] newParametersArray = super.createNewParameters(parameters);
    // When the unwrapping step returns null, getNewParameterListText also gets null and only the
    // method name changes.
    if (newParametersArray == null) return null;

    newParametersArray = replaceFunctionParameterWithFirstFunctionArgument(newParametersArray, 1);
    return newParametersArray;
  }

  protected PsiElement @Nullable [] replaceFunctionParameterWithFirstFunctionArgument(PsiElement @NotNull [] functionParameters,
                                                                                      int functionParameterIndex) {
    // Returns null when the array is too short, the element is not a FunctionReference, or the
    // call has no arguments. The called function's name is never checked.
    if (functionParameters.length <= functionParameterIndex) return null;
    FunctionReference functionReference = ObjectUtils.tryCast(functionParameters[functionParameterIndex], FunctionReference.class);
    if (functionReference == null) return null;

    PsiElement firstFunctionArgument = functionReference.getParameter(0);
    if (firstFunctionArgument == null) return null;

    // Writes into the array copied by the base class, not into the parameter list's own array.
    functionParameters[functionParameterIndex] = firstFunctionArgument;
    return functionParameters;
  }
}
