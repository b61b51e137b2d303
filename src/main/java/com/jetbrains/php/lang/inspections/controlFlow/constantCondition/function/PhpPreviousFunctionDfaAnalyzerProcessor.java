package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.function;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpDuplicateArrayKeysInspection;
import com.jetbrains.php.lang.inspections.PhpDuplicateArrayKeysInspection.KeyDescriptor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo.PhpFunctionStateArgumentInfo;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State processor for the result of a function call used in a condition ("if (f($a))"), matched by the call's
 * argument info. It also holds the helpers that see through merged array literals (array_merge(), array_replace()
 * and "+"), so that the keys of every merged literal count as keys of the result.
 *
 * @see PhpDfaBasedFunctionAnalyzerProcessor.PhpFunctionDfaBaseStateConditionDFAnalyzer
 */
public class PhpPreviousFunctionDfaAnalyzerProcessor extends PhpPreviousDfaAnalyzerProcessor {
  private static final Set<String> MERGE_FUNCTIONS = Set.of("array_merge", "array_replace");

  final protected PhpFunctionStateArgumentInfo myInfo;
  private final @Nullable FunctionReference myFunctionCall;

  public PhpPreviousFunctionDfaAnalyzerProcessor(@NotNull final Project project,
                                                 final String argumentName,
                                                 boolean stopOnNegations,
                                                 TextRange outerTextRange,
                                                 final PhpFunctionStateArgumentInfo info,
                                                 final PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                 boolean global,
                                                 @Nullable FunctionReference functionCall) {
    super(project, info.getArgumentName(), argumentName, stopOnNegations, outerTextRange, functionCall, currentState, global);
    myInfo = info;
    myFunctionCall = functionCall;
    // a change of an argument of the call makes its earlier result stale
    myStateDependenciesCheckers = ContainerUtil.union(myStateDependenciesCheckers, info.getStateDependenciesCheckers(myGlobal));
  }

  @Override
  public boolean sameElement(@Nullable PsiElement element) {
    if (element instanceof FunctionReference) {
      PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(element, myGlobal);
      return info != null && info.getArgumentName().equals(myInfo.getArgumentName());
    }
    return false;
  }

  @Override
  protected PhpPreviousDfaAnalyzerProcessor createProcessor(TextRange outerRange) {
    return new PhpPreviousFunctionDfaAnalyzerProcessor(myProject, myArgumentName, myStopOnNegations, outerRange, myInfo, myCurrentState,
                                                       myGlobal, myFunctionCall);
  }

  @Override
  protected @NotNull PhpPreviousDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations) {
    return new PhpDfaBasedFunctionAnalyzerProcessor.PhpFunctionDfaBaseStateConditionDFAnalyzer(myFunctionCall, stopOnNegations, false, myGlobal);
  }

  /** Whether the element merges arrays: a call of array_merge() or array_replace(), or "+" of two operands. */
  private static boolean isMerge(@Nullable PsiElement element) {
    if (element instanceof FunctionReference && !(element instanceof MethodReference)) {
      String name = ((FunctionReference)element).getName();
      return name != null && ContainerUtil.exists(MERGE_FUNCTIONS, f -> PhpLangUtil.equalsFunctionNames(f, name));
    }
    return element instanceof BinaryExpression && ((BinaryExpression)element).getOperationType() == PhpTokenTypes.opPLUS;
  }

  /** The literals in the order they are merged; byPrecedence takes the right operand of "+" first, so the literal whose key wins comes last. */
  private static void collectMergedLiterals(@Nullable PsiElement value, @NotNull List<ArrayCreationExpression> into, boolean byPrecedence) {
    if (value instanceof ArrayCreationExpression) {
      into.add((ArrayCreationExpression)value);
    }
    else if (value instanceof ParenthesizedExpression) {
      collectMergedLiterals(((ParenthesizedExpression)value).getArgument(), into, byPrecedence);
    }
    else if (value instanceof BinaryExpression && isMerge(value)) {
      PsiElement left = ((BinaryExpression)value).getLeftOperand(), right = ((BinaryExpression)value).getRightOperand();
      collectMergedLiterals(byPrecedence ? right : left, into, byPrecedence);
      collectMergedLiterals(byPrecedence ? left : right, into, byPrecedence);
    }
    else if (isMerge(value)) {
      for (PsiElement argument : ((FunctionReference)value).getParameters()) {
        collectMergedLiterals(argument, into, byPrecedence);
      }
    }
  }

  /** The elements of the array literals that make up the value, in the order they are merged; empty for other values. */
  public static @NotNull List<ArrayHashElement> unwrapMergedArrays(@Nullable PsiElement value, boolean global) {
    List<ArrayCreationExpression> literals = new ArrayList<>();
    collectMergedLiterals(value, literals, false);
    List<ArrayHashElement> result = new ArrayList<>();
    for (ArrayCreationExpression literal : literals) {
      for (ArrayHashElement element : literal.getHashElements()) {
        result.add(element);
      }
    }
    return result;
  }

  /**
   * The keys of the array literal or of the merged literals the element stands for, each with the elements that set
   * it. With topLevelOnly a literal that is merged into an enclosing merge gives nothing, as the merge reports it.
   * Numeric keys of array_merge() operands are renumbered by PHP, so only string keys are collected across them.
   */
  public static @NotNull Map<KeyDescriptor, List<ArrayHashElement>> doUnwrapMergedArrays(@Nullable PsiElement element,
                                                                                           boolean global,
                                                                                           boolean topLevelOnly) {
    Map<KeyDescriptor, List<ArrayHashElement>> result = new LinkedHashMap<>();
    if (topLevelOnly && element != null && isMergedIntoParent(element)) return result;
    if (element instanceof ArrayCreationExpression) {
      return PhpDuplicateArrayKeysInspection.getKeyValueToKeyElementMap((ArrayCreationExpression)element);
    }
    if (!isMerge(element)) return result;
    boolean renumbersNumericKeys = element instanceof FunctionReference;
    List<ArrayCreationExpression> literals = new ArrayList<>();
    collectMergedLiterals(element, literals, false);
    for (ArrayCreationExpression literal : literals) {
      for (Map.Entry<KeyDescriptor, List<ArrayHashElement>> entry : PhpDuplicateArrayKeysInspection.getKeyValueToKeyElementMap(literal).entrySet()) {
        if (renumbersNumericKeys && isNumeric(entry.getKey().getActualValue())) continue;
        result.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).addAll(entry.getValue());
      }
    }
    return result;
  }

  private static boolean isMergedIntoParent(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    while (parent instanceof ParenthesizedExpression) parent = parent.getParent();
    if (parent != null && !(parent instanceof BinaryExpression) && isMerge(parent.getParent())) parent = parent.getParent();
    return isMerge(parent);
  }

  private static boolean isNumeric(@Nullable String value) {
    if (value == null || value.isEmpty()) return false;
    for (int i = value.charAt(0) == '-' ? 1 : 0; i < value.length(); i++) {
      if (!Character.isDigit(value.charAt(i))) return false;
    }
    return true;
  }

  /**
   * Hands the elements of the array literals making up the value to the processor, the literal whose key wins first;
   * true as soon as the processor registers a state from one of them.
   */
  public static boolean doRegisterStateFromArrayKeyInInit(@Nullable PsiElement value, @NotNull Processor<? super ArrayHashElement> processor) {
    List<ArrayCreationExpression> literals = new ArrayList<>();
    collectMergedLiterals(value, literals, true);
    List<ArrayHashElement> elements = new ArrayList<>();
    for (ArrayCreationExpression literal : literals) {
      for (ArrayHashElement element : literal.getHashElements()) {
        elements.add(element);
      }
    }
    for (int i = elements.size() - 1; i >= 0; i--) {
      if (processor.process(elements.get(i))) return true;
    }
    return false;
  }
}
