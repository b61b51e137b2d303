/*
 * Matches call arguments to declared parameters starting from the last of each and walking
 * backwards, so unmatched items gather at the front of the signature. Each overridden finder keeps
 * a parameter when the argument type is applicable, and otherwise records a removed or an
 * introduced parameter. Because entries are collected last-first, each finder then reverses the
 * list back into declaration order. collectChangedParametersIfPossible runs the inherited
 * collection into the caller's maps, then runs a forward pass into scratch maps. It reports
 * success only when that forward pass fails or disagrees with the first result.
 */
package com.jetbrains.php.lang.inspections.parameterCountMismatch;

import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PhpChangeFunctionSignatureReversePassFromUsageQuickFix extends PhpChangeFunctionSignatureFromUsageQuickFix {
  public PhpChangeFunctionSignatureReversePassFromUsageQuickFix(@Nullable PsiElement element) {
    super(element);
  }

  @Override
  protected boolean collectChangedParametersIfPossible(PsiElement[] arguments,
                                                       List<PhpType> argumentTypes,
                                                       Parameter[] parameters,
                                                       Map<Integer, Parameter> removedParametersWithIndices,
                                                       Map<Integer, PhpParameterInfo> introducedParametersWithIndices,
                                                       List<PhpParameterInfo> resultParameters) {
    boolean reversePassResult =
      super.collectChangedParametersIfPossible(arguments, argumentTypes, parameters, removedParametersWithIndices,
                                               introducedParametersWithIndices, resultParameters);
    // If the inherited collection fails, no fix is offered and the forward pass is skipped.
    if (!reversePassResult) return false;
    // The reverse pass is only worth offering when it differs from the forward pass
    Map<Integer, Parameter> removedParametersWithIndicesForwardPass = new HashMap<>();
    Map<Integer, PhpParameterInfo> introducedParametersWithIndicesForwardPass = new HashMap<>();
    List<PhpParameterInfo> resultParametersForwardPass = new SmartList<>();
    // Fresh maps and a fresh list keep the forward pass from touching the results already filled
    // for the caller.
    boolean forwardPassResult =
      collectChangedParametersIfPossibleWithForwardPass(arguments, argumentTypes, parameters, removedParametersWithIndicesForwardPass,
                                                        introducedParametersWithIndicesForwardPass, resultParametersForwardPass);
    // Only the index key sets are compared, not the parameter infos, so two passes that remove or
    // introduce at the same positions count as equal and the fix is withheld.
    return !forwardPassResult ||
           !removedParametersWithIndices.keySet().equals(removedParametersWithIndicesForwardPass.keySet()) ||
           !introducedParametersWithIndices.keySet().equals(introducedParametersWithIndicesForwardPass.keySet());
  }

  private boolean collectChangedParametersIfPossibleWithForwardPass(PsiElement[] arguments,
                                                                    List<PhpType> argumentTypes,
                                                                    Parameter[] parameters,
                                                                    Map<Integer, Parameter> removedParameters,
                                                                    Map<Integer, PhpParameterInfo> introducedParameters,
                                                                    List<PhpParameterInfo> resultParameters) {
    Set<String> parametersNames = ContainerUtil.map2Set(parameters, Parameter::getName);
    // The super qualifier bypasses the backward overrides below, so this is a true forward pass;
    // equal lengths give false, which alone makes the reverse fix available.
    if (arguments.length > parameters.length) {
      return super.findPlacesForIntroducedParameters(arguments, argumentTypes, parametersNames, parameters,
                                                     introducedParameters, resultParameters);
    }
    else if (arguments.length < parameters.length) {
      return super.findRemovedParameters(arguments, argumentTypes, parametersNames, parameters, removedParameters,
                                         resultParameters);
    }
    return false;
  }

  @Override
  protected boolean findRemovedParameters(PsiElement[] arguments,
                                          List<PhpType> argumentTypes,
                                          Set<String> parametersNames,
                                          Parameter[] parameters,
                                          Map<Integer, Parameter> removedParametersWithIndices,
                                          List<PhpParameterInfo> resultParameters) {
    // Points at the next unmatched argument and moves back only when a parameter accepts it;
    // argumentTypes is read at the same index, so it needs an entry for every argument.
    int argumentIndex = arguments.length - 1;
    for (int parameterIndex = parameters.length - 1; parameterIndex >= 0; parameterIndex--) {
      if (argumentIndex >= 0 && argumentTypeApplicableToParameter(parameters[parameterIndex], argumentTypes.get(argumentIndex))) {
        resultParameters.add(new PhpParameterInfo(parameterIndex, parameters[parameterIndex]));
        argumentIndex--;
      }
      else {
        // Keyed by the parameter's original index.
        removedParametersWithIndices.put(parameterIndex, parameters[parameterIndex]);
      }
    }
    // Reversing the whole list restores declaration order, and would also reorder any entries
    // already in the list before the call.
    Collections.reverse(resultParameters);
    // Example: parameters (a:int, b:string, c:int) with arguments (string, int): c takes the int,
    // b takes the string, and a finds argumentIndex -1, so it is removed at index 0. That gives
    // [b, c] and true; any argument left unmatched means failure.
    return argumentIndex < 0;
  }

  @Override
  protected boolean findPlacesForIntroducedParameters(PsiElement[] arguments,
                                                      List<PhpType> argumentTypes,
                                                      Set<String> parametersNames,
                                                      Parameter[] parameters,
                                                      Map<Integer, PhpParameterInfo> introducedParametersWithIndices,
                                                      List<PhpParameterInfo> resultParameters) {
    // Mirrors findRemovedParameters with the roles swapped: the pointer walks the parameters, and
    // each argument either consumes the current parameter or becomes a new one.
    int parameterIndex = parameters.length - 1;
    for (int argumentIndex = arguments.length - 1; argumentIndex >= 0; argumentIndex--) {
      if (parameterIndex >= 0 && argumentTypeApplicableToParameter(parameters[parameterIndex], argumentTypes.get(argumentIndex))) {
        resultParameters.add(new PhpParameterInfo(parameterIndex, parameters[parameterIndex]));
        parameterIndex--;
      }
      else {
        // The new parameter is built from the argument, the existing parameter names and the
        // results gathered so far.
        PhpParameterInfo introducedParameter = createParameter(arguments[argumentIndex], parametersNames, resultParameters);
        // Each argument adds exactly one result entry, so when the list starts empty this argument
        // index is also the new parameter's position after the reverse.
        introducedParametersWithIndices.put(argumentIndex, introducedParameter);
        resultParameters.add(introducedParameter);
      }
    }
    Collections.reverse(resultParameters);
    // Example: parameter (a:int) with arguments (string, int): the int argument matches a, and the
    // string argument finds parameterIndex -1, so it is introduced at index 0. That gives [new, a]
    // and true; any parameter left over means failure.
    return parameterIndex < 0;
  }
}
