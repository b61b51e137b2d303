/*
 * Walks control flow and records expected-argument declarations made by calls to the
 * expectedArguments meta function. Each such call names a target function or method, an argument
 * index, and one or more values. The values are turned into expected arguments and appended to
 * myMap under the target's key. An argumentsSet("name") value is replaced by the arguments
 * registered under that name in myRegisteredArguments, re-indexed for the current call. Both maps
 * come from the caller: myMap is filled and myRegisteredArguments is only read.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionArgumentsCollector extends PhpControlFlowUtil.PhpRecursiveInstructionProcessor {
  public static final String POSSIBLE_ARGUMENTS_NAME = "expectedArguments";
  public static final String ARGUMENTS_SET_FUNCTION_NAME = "argumentsSet";
  protected final Map<String, Collection<PhpExpectedFunctionArgument>> myMap;
  protected final Map<String, Collection<PhpExpectedFunctionArgument>> myRegisteredArguments;

  PhpExpectedFunctionArgumentsCollector(Map<String, Collection<PhpExpectedFunctionArgument>> map,
                                        Map<String, Collection<PhpExpectedFunctionArgument>> registeredArguments) {
    myMap = map;
    myRegisteredArguments = registeredArguments;
  }

  @Override
  public boolean processPhpCallInstruction(PhpCallInstruction callInstruction) {
    // This is null unless the call is the expectedArguments meta function and its first parameter
    // is a function or method reference.
    FunctionReference targetFunctionReference = getMetaFunctionReferenceWithName(callInstruction, POSSIBLE_ARGUMENTS_NAME);
    if (targetFunctionReference == null) return true;

    PsiElement[] parameters = callInstruction.getFunctionReference().getParameters();
    if (parameters.length < 3) return true;
    String fqn = getFQN(targetFunctionReference);

    // A target without an FQN records nothing, but its nested calls are still visited.
    if (fqn != null) {
      int argumentIndex = getExpectedArgumentIndexValue(parameters[1]);
      Collection<PhpExpectedFunctionArgument> arguments =
        getExpectedArguments(Arrays.copyOfRange(parameters, 2, parameters.length), argumentIndex);
      // Values are appended, so several declarations for the same target and index accumulate in
      // one list created on first use.
      myMap.computeIfAbsent(fqn, key -> new SmartList<>()).addAll(arguments);
    }
    return super.processPhpCallInstruction(callInstruction);
  }

  protected FunctionReference getMetaFunctionReferenceWithName(PhpCallInstruction callInstruction, String functionName) {
    FunctionReference functionReference = callInstruction.getFunctionReference();
    if (!PhpExpectedFunctionArgumentsIndex.metaFunctionWithName(functionReference, functionName)) return null;
    return ObjectUtils.tryCast(functionReference.getParameter(0), FunctionReference.class);
  }

  @Nullable
  public static String getFQN(FunctionReference targetFunctionReference) {
    // Method targets are keyed as the class FQN, a dot, and the method name. For Repo::find this
    // gives the FQN of Repo followed by ".find". A method whose class part is not a PhpReference
    // falls through to the plain function FQN.
    if (targetFunctionReference instanceof MethodReference) {
      PhpReference classReference = ObjectUtils.tryCast(((MethodReference)targetFunctionReference).getClassReference(), PhpReference.class);
      if (classReference != null) {
        return PhpCodeInsightUtil.getImmediateFQN(classReference) + "." + targetFunctionReference.getName();
      }
    }
    return PhpCodeInsightUtil.getImmediateFQN(targetFunctionReference);
  }

  /**
   * A negative index comes from an unparseable index parameter and produces no arguments. Each
   * other value is converted with its position i among the values. Function references are
   * resolved only as argumentsSet calls, and any other function reference adds nothing.
   */
  protected Collection<PhpExpectedFunctionArgument> getExpectedArguments(PsiElement[] parameters, int argumentIndex) {
    if (argumentIndex < 0) {
      return Collections.emptyList();
    }
    List<PhpExpectedFunctionArgument> expectedFunctionArguments = new ArrayList<>(parameters.length);
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i] instanceof FunctionReference) {
        expectedFunctionArguments.addAll(getArgumentsFromRegisteredArgumentsSet(argumentIndex, (FunctionReference)parameters[i]));
      }
      else {
        expectedFunctionArguments.addAll(PhpExpectedFunctionArgumentsIndex.getExpectedFunctionArguments(parameters[i], argumentIndex, i, null));
      }
    }
    return expectedFunctionArguments;
  }

  @NotNull
  private Collection<PhpExpectedFunctionArgument> getArgumentsFromRegisteredArgumentsSet(int argumentIndex,
                                                                                         FunctionReference functionReference) {
    // The set name must be a string literal. An unknown name maps to an empty collection through
    // getOrDefault. Registered arguments carry the index they were stored with, so each one is
    // copied with the index of the current declaration.
    if (PhpExpectedFunctionArgumentsIndex.metaFunctionWithName(functionReference, ARGUMENTS_SET_FUNCTION_NAME)) {
      StringLiteralExpression argumentsSetName = ObjectUtils.tryCast(functionReference.getParameter(0), StringLiteralExpression.class);
      if (argumentsSetName == null) return Collections.emptySet();
      return ContainerUtil.map(getRegisteredArguments(argumentsSetName.getContents()),
                               o -> copyWithIndex(o, argumentIndex));
    }
    return Collections.emptySet();
  }

  private Collection<PhpExpectedFunctionArgument> getRegisteredArguments(String registeredArgumentsName) {
    return myRegisteredArguments.getOrDefault(registeredArgumentsName, Collections.emptyList());
  }


  /**
   * Rebuilds the argument as the same kind with a new argument index. Order, argument set, flag
   * and attribute marker are kept for constant, class-constant and scalar kinds. The
   * constants-from-class and values-from-constant kinds carry only value, index, flag and
   * attribute marker. Any kind not listed is cast to the scalar class, and that cast throws for
   * any other type.
   */
  @NotNull
  public static PhpExpectedFunctionArgument copyWithIndex(@NotNull PhpExpectedFunctionArgument argument, int index) {
    switch (PhpExpectedFunctionArgumentsIndex.getKind(argument)) {
      case CONSTANT:
        return new PhpExpectedFunctionConstantArgument(argument.getValue(),
                                                       index,
                                                       argument.getOrder(),
                                                       argument.getArgumentSet(),
                                                       argument.isFlag(),
                                                       argument.isFromAttribute()
        );
      case CLASS_CONSTANT:
        PhpExpectedFunctionClassConstantArgument classConstantArgument = (PhpExpectedFunctionClassConstantArgument)argument;
        return new PhpExpectedFunctionClassConstantArgument(classConstantArgument.getClassFqn(),
                                                            classConstantArgument.getConstantName(),
                                                            index,
                                                            argument.getOrder(),
                                                            argument.getArgumentSet(),
                                                            argument.isFlag(),
                                                            argument.isFromAttribute()
        );
      case CONSTANTS_FROM_CLASS:
        PhpExpectedFunctionConstantsFromClassArgument constantsFromClassArgument = (PhpExpectedFunctionConstantsFromClassArgument)argument;
        return new PhpExpectedFunctionConstantsFromClassArgument(
          constantsFromClassArgument.getValue(),
          index,
          constantsFromClassArgument.isFlag(),
          argument.isFromAttribute()
        );
      case VALUES_FROM_CONSTANT:
        PhpExpectedFunctionValuesFromConstantArguments valuesFromConstant = (PhpExpectedFunctionValuesFromConstantArguments)argument;
        return new PhpExpectedFunctionValuesFromConstantArguments(valuesFromConstant.getValue(), index, valuesFromConstant.isFlag(),
                                                                  valuesFromConstant.isFromAttribute());
      default:
        PhpExpectedFunctionScalarArgument scalarArgument = (PhpExpectedFunctionScalarArgument)argument;
        return new PhpExpectedFunctionScalarArgument(argument.getValue(),
                                                     index,
                                                     argument.getOrder(),
                                                     argument.getArgumentSet(),
                                                     argument.isFlag(),
                                                     scalarArgument.getType(),
                                                     argument.isFromAttribute()
        );
    }
  }

  /**
   * The index is the decimal text of the parameter, so 1 gives 1. Quoted text such as '1', an
   * expression such as 1+1, or hex such as 0x1 gives -1, and then getExpectedArguments returns an
   * empty list.
   */
  private static int getExpectedArgumentIndexValue(PsiElement expectedArgumentIndex) {
    try {
      return Integer.parseInt(expectedArgumentIndex.getText());
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }
}
