/*
 * Narrows the default data-flow type analysis to a single field reference reached through one
 * named variable. An anchor counts as the tracked element only when a variable name was given and
 * the shared field-reference check matches both the variable and the field name.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpDefaultTypeDFAnalyzer;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFieldReferenceByVariableTypeDFAnalyzer extends PhpDefaultTypeDFAnalyzer {
  @NotNull
  private final CharSequence myFieldName;
  @Nullable
  private final CharSequence myVariableName;

  public PhpFieldReferenceByVariableTypeDFAnalyzer(@NotNull CharSequence fieldName, @Nullable CharSequence variableName) {
    myFieldName = fieldName;
    myVariableName = variableName;
  }

  @Override
  protected boolean isSameElement(@Nullable PsiElement anchor) {
    // With a null variable name nothing matches, so no anchor is ever treated as the tracked
    // element.
    return myVariableName != null && PhpCodeInsightUtil.isSameElementFieldReference(anchor, myVariableName, myFieldName);
  }

  @Nullable
  @Override
  public PhpType tryEvaluate(@Nullable PsiElement anchor,
                             @NotNull PsiElement typedElement,
                             boolean filterPrimitives) {
    // Evaluation is the parent's unchanged; only the element matching above differs.
    return super.tryEvaluate(anchor, typedElement, filterPrimitives);
  }
}
