/*
 * Finds the last known DFA type state of one named PHP variable before a point in the control
 * flow, for the constant-condition inspections. The processor visits control-flow instructions,
 * returning false once it has registered a state and true to keep visiting. States come from
 * several sources: parameter declarations at the function entry point, writes to the variable
 * (assigned values, catch clauses, foreach over a literal array or over range()), and method calls
 * made on the variable, which show it is neither null nor false. Nested processors over a
 * sub-range are built by createProcessor and share the variable name, global flag and scope
 * holder.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.variable;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpAmbiguousCompositeTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpCompositeTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPreviousVariableDfaAnalyzerProcessor extends PhpPreviousDfaAnalyzerProcessor {
  /**
   * In this class these shared zero-length arrays serve as the type argument of toArray calls;
   * NOT_NULL_EMPTY_ARRAY is the same array under a second name.
   */
  public static final PhpDfaBasedTypeState[] EMPTY_ARRAY = PhpDfaBasedTypeState.EMPTY_ARRAY;
  private static final PhpDfaBasedTypeState[] NOT_NULL_EMPTY_ARRAY = EMPTY_ARRAY;

  /**
   * When true, a method call on the variable counts as proof that it is neither null nor false;
   * the nested processor that processPhpCallInstruction creates passes false here.
   */
  private final boolean mySeekNotNullByMethodCallState;
  /**
   * Passed to the indirect dependency lookup and on to every nested processor.
   */
  @Nullable
  private final PhpScopeHolder myScopeHolder;

  public PhpPreviousVariableDfaAnalyzerProcessor(@NotNull Project project,
                                                 String variableName,
                                                 boolean stopOnNegations,
                                                 TextRange outerTextRange,
                                                 PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                 boolean seekNotNullByMethodCallState, boolean global,
                                                 @Nullable PhpScopeHolder scope) {
    // The variable name is given to the superclass twice, as both of its name arguments.
    super(project, variableName, variableName, stopOnNegations, outerTextRange, null, currentState, global);
    myScopeHolder = scope;
    // An empty or null name adds no indirect dependency checkers; otherwise they are merged into
    // the checkers the superclass already set up.
    if (StringUtil.isNotEmpty(variableName)) {
      final PhpStateArgumentInfo.PhpVariableStateArgumentInfo info = new PhpStateArgumentInfo.PhpVariableStateArgumentInfo(variableName);
      myStateDependenciesCheckers = ContainerUtil.union(myStateDependenciesCheckers, info.getIndirectDependencies(global, scope));
    }
    mySeekNotNullByMethodCallState = seekNotNullByMethodCallState;
  }

  @Override
  public boolean sameElement(@Nullable PsiElement element) {
    // Matches only Variable PSI elements, compared by name, so for example an array access or a
    // property reference never counts as the same element.
    return element instanceof Variable && sameVariableName(((Variable)element).getName());
  }

  @Override
  protected PhpPreviousVariableDfaAnalyzerProcessor createProcessor(TextRange outerRange) {
    // A nested processor created through the superclass keeps method-call seeking on.
    return createProcessor(outerRange, true);
  }

  @NotNull
  private PhpPreviousVariableDfaAnalyzerProcessor createProcessor(TextRange outerRange, boolean seekNotNullByMethodCallState) {
    return new PhpPreviousVariableDfaAnalyzerProcessor(myProject, (String)myVariableName, myStopOnNegations, outerRange, myCurrentState,
                                                       seekNotNullByMethodCallState, myGlobal, myScopeHolder);
  }

  @Override
  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    // The entry point's anchor is the scope holder; when it is a function, a parameter with the
    // tracked name can give the starting state.
    final PsiElement scopeHolder = instruction.getAnchor();
    if (scopeHolder instanceof Function) {
      final Parameter parameter =
        PhpConditionAlreadyCheckedInspection.findParameterByName((Function)scopeHolder, myVariableName);
      if (parameter != null) {
        PhpDfaBasedTypeState state = getParameterTypeState(parameter);
        if (state != null) {
          registerState(instruction, parameter.getTextRange(),
                        new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(myVariableName, state, instruction));
          // The parameter's state is final for this path, so the search stops here; a parameter
          // without a usable state falls back to the superclass handling.
          return false;
        }
        else {
          return super.processEntryPointInstruction(instruction);
        }
      }
    }
    return super.processEntryPointInstruction(instruction);
  }

  @Nullable
  private static PhpDfaBasedTypeState getParameterTypeState(Parameter parameter) {
    // Combines the declared type with the int bound ranges from the doc type: both null gives
    // null, only one gives that one, and both give a delegate state holding the two.
    final PhpDfaBasedTypeState intRangeState =
      PhpDfaBaseStateConditionDFAnalyzer.getIntBoundRangesState(parameter.getDocType());

    final PhpDfaBasedTypeState stateFromDeclaredType = getStateFromDeclaredType(parameter);
    if (stateFromDeclaredType == null) return intRangeState;
    if (intRangeState != null) {
      return new PhpDfaDelegateBasedTypeState("Doc and declared types", stateFromDeclaredType, intRangeState);
    }
    return stateFromDeclaredType;
  }

  @Nullable
  private static PhpDfaBasedTypeState getStateFromDeclaredType(Parameter parameter) {
    // An ambiguous declared type gives null, which leaves only the doc range state, if there is
    // one.
    final PhpType declaredType = parameter.getDeclaredType().global(parameter.getProject());
    if (!declaredType.isAmbiguous()) {
      final Set<@NlsSafe String> types = declaredType.getTypes();
      return creteCompositeState(types, defaultValueStates(parameter));
    }
    return null;
  }

  @Nullable
  public static PhpDfaBasedTypeState creteCompositeState(Set<@NlsSafe String> types, Stream<PhpDfaBasedTypeState> additionalStates) {
    final PhpDfaBasedTypeState[] states = StreamEx
      .of(types)
      .map(PhpPreviousVariableDfaAnalyzerProcessor::createStateFromType)
      .append(additionalStates)
      .distinct()
      .toArray(EMPTY_ARRAY);
    if ((states.length > 0 && ArrayUtil.indexOf(states, null) < 0)) {
      return states.length == 1 ? states[0] : new PhpAmbiguousCompositeTypeState(states);
    }
    return null;
  }

  @NotNull
  private static Stream<PhpDfaBasedTypeState> defaultValueStates(Parameter parameter) {
    // No default gives no extra states. A null default gives the NULL state. Any other default
    // gives a stream holding one null, so for a parameter such as int $x = 5, creteCompositeState
    // returns null and only the doc range state can apply.
    final PsiElement defaultValue = parameter.getDefaultValue();
    if (defaultValue == null) {
      return Stream.empty();
    }
    return Stream.of(PhpLangUtil.isNull(defaultValue) ? createStateFromType("\\null") : null);
  }

  /**
   * The checks run in this order: null, then callable, then the primitive, array, plural, object
   * and iterable group, which maps to not-null-by-checker states, and finally any other name,
   * which is treated as a class for an instanceof state. The primitive group gives null when it
   * yields no checker names.
   */
  private static PhpDfaBasedTypeState createStateFromType(String type) {
    if (PhpType.isNull(type)) {
      return PhpDfaBasedTypeState.NULL;
    }
    else if (PhpType.isCallableType(type)) {
      return PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker.IS_CALLABLE_CHECK;
    }
    else if (PhpType.isNotExtendablePrimitiveType(type) ||
             PhpType.isArray(type) ||
             PhpType.isPluralType(type) ||
             PhpType.isObject(type) ||
             "\\iterable".equals(type)) {

      // Each checker name becomes its own not-null state; two or more are joined in a
      // PhpCompositeTypeState.
      final List<PhpDfaBasedTypeState> states =
        ContainerUtil.map(getPrimitiveTypeCheckersFromDeclaredType(new PhpType().add(type)),
                          checker -> PhpDfaBaseStateConditionDFAnalyzer.createNotNullByPrimitiveTypeCheckerState(checker));

      if (!states.isEmpty()) {
        return states.size() == 1 ? states.get(0)
                                  : new PhpCompositeTypeState(states.toArray(NOT_NULL_EMPTY_ARRAY));
      }
    }
    else {
      return new PhpDfaDelegateBasedTypeState.PhpInstanceofTypeState(type);
    }
    return null;
  }

  @NotNull
  private static Collection<String> getPrimitiveTypeCheckersFromDeclaredType(@NotNull PhpType type) {
    // Starts from the checker names for the type and adds is_object or is_iterable when the type
    // intersects object or iterable; the HashSet keeps each name once if the base set already has
    // it.
    final Collection<String> typeCheckers = new HashSet<>(PhpTypeConditionDFAnalyzer.getPrimitiveTypeCheckerTypeFromName(type));

    if (PhpType.intersects(type, PhpType.OBJECT)) {
      typeCheckers.add("is_object");
    }
    if (PhpType.intersects(type, PhpType.ITERABLE)) {
      typeCheckers.add("is_iterable");
    }

    return typeCheckers;
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    // The superclass decides first whether this instruction is handled at all. A modifying access
    // to the tracked variable then tries the assigned value, a catch clause and a foreach key or
    // value, in that order. If none applies, it records UNKNOWN, because a write replaces any
    // state the variable had earlier.
    if (super.processInstruction(instruction)) {
      final PhpAccessInstruction.Access access = instruction.getAccess();
      if (sameVariableName(instruction.getVariableName()) && PhpConditionAlreadyCheckedInspection.isModifyingAccess(access, myGlobal)) {
        if (registerStateFromAssignedValue(instruction)) return false;
        if (registerStateFromExceptionCatch(instruction)) return false;
        if (registerStateFromForeachKeyValue(instruction)) return false;
        setState(new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(instruction.getVariableName(), PhpDfaBasedTypeState.UNKNOWN, instruction));
        return false;
      }
      return true;
    }
    return false;
  }

  private boolean registerStateFromForeachKeyValue(PhpAccessVariableInstruction instruction) {
    // Only a variable that is the direct key or value of a foreach is handled here.
    final PsiElement parent = instruction.getAnchor().getParent();
    if (parent instanceof ForeachStatement) {
      final PsiElement array = ((ForeachStatement)parent).getArray();
      if (array instanceof ArrayCreationExpression) {
        if (((ForeachStatement)parent).getValue() == instruction.getAnchor()) {
          // For the foreach value, the element values of the literal array are the possible
          // values; they are checked without the key conversion flag.
          final List<PhpPsiElement> assignedValues = MultiassignmentExpressionImpl.getVariables(array);
          if (registerStateFromIteratedValued(instruction, assignedValues, false)) return true;
        }
        else if (((ForeachStatement)parent).getKey() == instruction.getAnchor()) {
          // For the foreach key, each element must be an ArrayHashElement with an explicit key. A
          // single element without one, such as in [1, 'a' => 2], adds a null that skips the whole
          // case.
          final List<PhpPsiElement> assignedValues = ArrayCreationExpressionImpl
            .children((ArrayCreationExpression)array)
            .stream()
            .map(e -> e instanceof ArrayHashElement ? ((ArrayHashElement)e).getKey() : null)
            .collect(Collectors.toList());
          if (!assignedValues.contains(null)) {
            if (registerStateFromIteratedValued(instruction, assignedValues, true)) return true;
          }
        }
      }
      else if (myGlobal &&
               array instanceof FunctionReference &&
               PhpCodeInsightUtil.isGlobalFunctionCallWithName((FunctionReference)array, "range") &&
               ((ForeachStatement)parent).getValue() == instruction.getAnchor()) {
        final ParameterList list = ((FunctionReference)array).getParameterList();
        if (list != null) {
          // Arguments are looked up by name or by position, so range(start: 1, end: 5) and
          // range(1, 5) are both handled.
          PsiElement start = list.getParameter("start", 0);
          PsiElement end = list.getParameter("end", 1);
          PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> stateFromRangeCheck = createStateFromRangeCheck(instruction, start, end);
          if (stateFromRangeCheck != null) {
            registerState(instruction, TextRange.EMPTY_RANGE, stateFromRangeCheck);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Gives true for a string literal without interpolation whose contents have no digit, such as
   * 'abc' but not 'a1', and for any number literal. It is passed as the last argument of
   * getPrimitiveTypeCheckState for foreach keys; for foreach values that argument is always true.
   */
  private static boolean nonNumericStringLiteral(PhpPsiElement element) {
    if (element instanceof StringLiteralExpression) {

      return PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison.isStringWithoutInterpolations(element) &&
             !containsDigit(((StringLiteralExpression)element).getContents());
    }
    return PhpPsiUtil.isOfType(element, PhpElementTypes.NUMBER);
  }

  private static boolean containsDigit(String contents) {
    // Character.isDigit also accepts non-ASCII Unicode digits.
    return contents.chars().anyMatch(Character::isDigit);
  }

  @Nullable
  private PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> createStateFromRangeCheck(@NotNull PhpAccessVariableInstruction instruction,
                                                                                                            PsiElement start, PsiElement end) {
    // Both bounds must be plain int literals, or else no state is made. When start is greater than
    // or equal to end, the elements are swapped, so range(10, 1) gives the checks >= 1 and <= 10.
    Integer startValue = getIntValue(start), endValue = getIntValue(end);
    if (startValue != null && endValue != null) {
      if (startValue >= endValue) {
        PsiElement tmp = start;
        start = end;
        end = tmp;
      }
      PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState startState =
        createAnalyzer().tryCreateRangeState(true, PhpTokenTypes.opGREATER_OR_EQUAL, instruction.getAnchor(), start);
      PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState endState =
        createAnalyzer().tryCreateRangeState(true, PhpTokenTypes.opLESS_OR_EQUAL, instruction.getAnchor(), end);
      // If only one bound gives a state it is used alone; if neither does, endState is null and so
      // is the result.
      if (startState == null) {
        return endState;
      }
      else if (endState == null) {
        return startState;
      }
      else {
        // Both bounds hold together, so they are joined in a single delegate state.
        final PhpDfaBasedTypeState composedState =
          new PhpDfaDelegateBasedTypeState("RANGE CHECK", startState.getState(), endState.getState());
        return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(instruction.getVariableName(), composedState, instruction);
      }
    }
    return null;
  }

  private static Integer getIntValue(PsiElement element) {
    // Number literals that Integer.parseInt rejects, such as 1.5, 0x10 or 2147483648, give null.
    // Because of this, -2147483648 also gives null, since its operand does not parse.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.NUMBER)) {
      try {
        return Integer.parseInt(element.getText());
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    // A unary minus negates its operand, so -5 gives 5 * -1 = -5; this works recursively, so --5
    // gives 5.
    if (element instanceof UnaryExpression && PhpPsiUtil.isOfType(((UnaryExpression)element).getOperation(), PhpTokenTypes.opMINUS)) {
      Integer value = getIntValue(((UnaryExpression)element).getValue());
      if (value != null) {
        return value * -1;
      }
    }
    return null;
  }

  private boolean registerStateFromIteratedValued(PhpAccessVariableInstruction instruction,
                                                  List<PhpPsiElement> assignedValues, boolean mayBeConverted) {
    final PhpDfaBasedTypeState stateFromForeachIteratedValues =
      getCompositeStateFromVariables(assignedValues, mayBeConverted);
    if (stateFromForeachIteratedValues != null) {
      PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> variableState =
        new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(instruction.getVariableName(), stateFromForeachIteratedValues, instruction);
      registerState(instruction, TextRange.EMPTY_RANGE, variableState);
      return true;
    }
    return false;
  }

  @Nullable
  private PhpDfaBasedTypeState getCompositeStateFromVariables(@NotNull List<PhpPsiElement> assignedValues,
                                                              boolean mayBeConverted) {
    // Each value gets its own analyzer with negations stopping on; values that give no state are
    // left out by nonNull. One state is returned as it is, several become an ambiguous composite,
    // and none gives null.
    final PhpDfaBasedTypeState[] states = StreamEx
      .of(assignedValues)
      .map(v -> createAnalyzer(true)
        .getPrimitiveTypeCheckState(v, false, !mayBeConverted || nonNumericStringLiteral(v)))
      .nonNull()
      .toArray(PhpDfaBasedTypeState.EMPTY_ARRAY);
    if (states.length == 1) {
      return states[0];
    }
    else if (states.length > 0) {
      return new PhpAmbiguousCompositeTypeState(states);
    }
    return null;
  }

  private boolean registerStateFromExceptionCatch(PhpAccessVariableInstruction instruction) {
    // Only the variable bound by a catch clause is handled; the state is instanceof any of the
    // exception types that clause lists.
    final PsiElement anchor = instruction.getAnchor();
    final PsiElement parent = anchor.getParent();
    if (parent instanceof Catch) {
      final List<PhpDfaDelegateBasedTypeState.PhpInstanceofTypeState>
        instanceofStates = ContainerUtil.map(((Catch)parent).getExceptionTypes(),
                                             exceptionType -> PhpDfaBaseStateConditionDFAnalyzer
                                               .getInstanceofTypeState(exceptionType));

      if (!instanceofStates.isEmpty()) {
        PhpDfaBasedTypeState state = instanceofStates.size() == 1
                                     ? instanceofStates.get(0)
                                     : new PhpAmbiguousCompositeTypeState(instanceofStates.toArray(EMPTY_ARRAY));

        // exceptions caught by earlier catch clauses cannot reach this one
        final PhpPreviousDfaBaseStateConditionDFAnalyzer.PhpNotInstanceofTypeState[] previousStates = getExceptionsFromPreviousCatches(((Catch)parent))
          .stream()
          .map(PhpDfaBaseStateConditionDFAnalyzer::getInstanceofTypeState)
          .map(PhpPreviousDfaBaseStateConditionDFAnalyzer.PhpNotInstanceofTypeState::new)
          .toArray(PhpPreviousDfaBaseStateConditionDFAnalyzer.PhpNotInstanceofTypeState[]::new);
        // With no earlier catch clauses the instanceof state is used alone.
        if (previousStates.length > 0) {
          state = new PhpCompositeTypeState(state, new PhpCompositeTypeState(previousStates));
        }

        PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> variableState =
          new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(instruction.getVariableName(), state, instruction);
        registerState(instruction, TextRange.EMPTY_RANGE, variableState);
        return true;
      }
    }
    return false;
  }

  /**
   * Walks back over sibling Catch nodes, skipping whitespace, and stops at the first sibling that
   * is not a Catch, collecting the exception types of every clause it passes.
   */
  private static Collection<ClassReference> getExceptionsFromPreviousCatches(Catch aCatch) {
    final Collection<ClassReference> res = new ArrayList<>();
    Catch prevCatch = aCatch;
    while ((prevCatch =
              ObjectUtils.tryCast(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(prevCatch, true), Catch.class)) != null) {
      res.addAll(prevCatch.getExceptionTypes());
    }
    return res;
  }

  @NotNull
  @Override
  protected PhpPreviousDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations) {
    // A new analyzer is built on each call for the tracked name and global flag.
    return new PhpDfaBasedVariableAnalyzerProcessor.PhpVariableDfaBaseStateConditionDFAnalyzer(myVariableName, myGlobal, stopOnNegations, false);
  }

  @Nullable
  @Override
  protected CharSequence computeVariableName(PhpArrayAccessInstruction instruction, PsiElement anchor) {
    // The name is taken straight from the instruction; the anchor is not used.
    return instruction.getVariableName();
  }

  @Override
  public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
    // A call such as $x->foo() on the tracked variable means $x is neither null nor false once the
    // call has run, unless the call sits inside a silence operator.
    if (mySeekNotNullByMethodCallState && !isInnerRangeToSkip(instruction)) {
      final MethodReference methodCall = ObjectUtils.tryCast(instruction.getFunctionReference(), MethodReference.class);
      final Variable variable = methodCall != null ? ObjectUtils.tryCast(methodCall.getClassReference(), Variable.class) : null;
      if (variable != null && sameElement(variable)) {
        // Parents are searched for a silence operator only up to the enclosing statement.
        final boolean insideSilenceOperator = PhpPsiUtil.getParentByCondition(methodCall, true, PhpConditionAlreadyCheckedInspection::isSilenceOperator, Statement.INSTANCEOF) != null;
        if (!insideSilenceOperator) {
          final TextRange range = methodCall.getTextRange();
          // An earlier state is sought before the call with a nested processor over the call's
          // range that has method-call seeking off, so the same call is not treated again.
          final PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> stateFromPreviousInstruction =
            getStateFromPreviousInstruction(instruction, createProcessor(range, false));
          if (stateFromPreviousInstruction != null && registerStateFromPreviousInstruction(instruction, range, stateFromPreviousInstruction)) {
            // When an earlier state is found, its instruction is kept, and the not-null-not-false
            // state is composed with it for the call's range; otherwise the not-null-not-false
            // state is registered alone.
            myLastDfaInstruction = stateFromPreviousInstruction.getInstruction();
            put(range, composeStates(range, createNotNullByMethodCallState(instruction, variable)));
          }
          else {
            registerState(instruction, range, createNotNullByMethodCallState(instruction, variable));
          }
          return false;
        }
      }

      // Calls on other receivers, and calls inside a silence operator, go to the superclass
      // handling.
      return super.processPhpCallInstruction(instruction);
    }

    return super.processPhpCallInstruction(instruction);
  }

  @NotNull
  private static PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> createNotNullByMethodCallState(PhpCallInstruction instruction,
                                                                                                                                      Variable variable) {
    // The state is keyed by the receiver variable's name and always holds NOT_FALSE_NOT_NULL.
    return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(variable.getName(),
                                                                                 PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL,
                                                                                 instruction);
  }
}
