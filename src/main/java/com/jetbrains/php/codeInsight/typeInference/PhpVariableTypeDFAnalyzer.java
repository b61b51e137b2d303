/*
 * Computes the type one named variable takes under a condition during data-flow type inference,
 * with each result being a map from variable name to PhpType. tryEvaluate returns a one-entry map
 * when the anchor is that variable and null otherwise. The and/or methods merge operand maps
 * through combine, which unions types per name and clears the inherited myCompleteTypeComputed
 * flag on ambiguous merges of maps with different names.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVariableTypeDFAnalyzer extends PhpTypeConditionDFAnalyzer<Map<CharSequence, PhpType>> {

  private final CharSequence myVariableName;


  public PhpVariableTypeDFAnalyzer(final CharSequence variableName) {
    myVariableName = variableName;
  }

  @Nullable
  @Override
  protected PhpTypeContract getTypeFromTypeCheckerFunction(@NotNull FunctionReference functionReference) {
    if (PhpLangUtil.equalsFunctionNames(functionReference.getName(), "is_array")) {
      // is_array checks give no type contract here
      return null;
    }

    return super.getTypeFromTypeCheckerFunction(functionReference);
  }

  @Nullable
  @Override
  public Map<CharSequence, PhpType> tryEvaluate(@Nullable PsiElement anchor,
                                                @NotNull PsiElement typedElement, boolean filterPrimitives) {
    if (anchor instanceof Variable) {
      CharSequence elementName = ((Variable)anchor).getNameCS();
      if (StringUtil.equals(myVariableName, elementName)) {
        // The type is built fresh from typedElement; an empty result means nothing is known, so
        // null is returned rather than a map holding an empty type.
        PhpType result = add(new PhpType(), typedElement, filterPrimitives);
        if (!result.isEmpty()) {
          if (!filterPrimitives) {
            updateComputedTypeIfPrimitive(result);
          }
          return Collections.singletonMap(elementName, result);
        }
      }
    }

    return null;
  }

  @Override
  @Nullable
  public Map<CharSequence, PhpType> tryEvaluate(@Nullable PsiElement anchor, @NotNull PhpType type) {
    if (anchor instanceof Variable) {
      Variable variable = (Variable)anchor;
      CharSequence elementName = variable.getNameCS();
      if (StringUtil.equals(myVariableName, elementName)) {
        return Collections.singletonMap(elementName, type);
      }
    }

    return null;
  }

  @Override
  @NotNull
  public Map<CharSequence, PhpType> and(@NotNull Map<CharSequence, PhpType> leftOperand,
                                        @NotNull Map<CharSequence, PhpType> rightOperand, boolean conditionResult) {
    // A conjunction is ambiguous only when it evaluated to false, since then either side may have
    // failed.
    return combine(leftOperand, rightOperand, !conditionResult);
  }

  private Map<CharSequence, PhpType> combine(@NotNull Map<CharSequence, PhpType> leftOperand,
                                             @NotNull Map<CharSequence, PhpType> rightOperand, boolean ambiguous) {
    // Only ambiguity with differing name sets drops completeness, e.g. left {x: A} and right {}
    // merged ambiguously mark the type incomplete, then the early return yields {x: A}.
    if (ambiguous && !leftOperand.keySet().equals(rightOperand.keySet())) {
      myCompleteTypeComputed = false;
    }

    // An empty operand contributes nothing, so the other map is returned as-is without copying.
    if (leftOperand.isEmpty()) {
      return rightOperand;
    }

    if (rightOperand.isEmpty()) {
      return leftOperand;
    }

    Map<CharSequence, PhpType> result = new HashMap<>();

    // Names in both maps get the union of their types, e.g. {x: A} and {x: B} give {x: A|B};
    // left-only names keep their own type because or-ing with EMPTY adds nothing.
    for (CharSequence key : leftOperand.keySet()) {
      result.put(key, PhpType.or(leftOperand.get(key), rightOperand.getOrDefault(key, PhpType.EMPTY)));
    }

    for (CharSequence key : rightOperand.keySet()) {
      if (!leftOperand.containsKey(key)) {
        result.put(key, rightOperand.get(key));
      }
    }

    return result;
  }

  @NotNull
  @Override
  public Map<CharSequence, PhpType> or(@NotNull Map<CharSequence, PhpType> leftOperand,
                                       @NotNull Map<CharSequence, PhpType> rightOperand, boolean conditionResult) {
    // A disjunction is ambiguous when it evaluated to true, because either branch may have held.
    return combine(leftOperand, rightOperand, conditionResult);
  }

  @Override
  public Map<CharSequence, PhpType> getEmpty() {
    // The shared immutable empty map is the neutral operand for combine.
    return Collections.emptyMap();
  }
}
