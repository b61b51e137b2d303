/*
 * Works out what is already known about one tracked value, whether a variable, an argument or an
 * expression, at a point in PHP control flow, by walking backwards through earlier instructions
 * and recording states from conditions, assignments and foreach loops under the text ranges they
 * came from. When an assigned value or a compared variable has a known earlier state of its own, a
 * child processor for that other name is built and queued. getState later runs each queued child
 * over the predecessors of its instruction, handing down the ranges already seen, and merges the
 * child's result into this processor's per-range states. The inherited state is then joined with
 * an integer bound range state for field and function references. composeStrictState turns
 * delegate states into strict ones and records, in mySkippedStates, delegates that a sibling
 * delegate excludes. Subclasses decide what counts as the same element and how child processors
 * are built.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpForeachStartHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpAmbiguousCompositeTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpCompositeTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeStateInferredAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpChooserFunctionsIndex;

import it.unimi.dsi.fastutil.ints.IntConsumer;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class PhpPreviousDfaAnalyzerProcessor extends PhpDfaBasedTypeStateInferredAnalyzerProcessor {
  /**
   * Checker built from the name "is_string". It is registered as the state for a `.=`
   * self-assignment, because concatenation always yields a string, and it is also the first entry
   * tried by composeStrictState.
   */
  private static final PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker ALWAYS_STRING = new PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker("is_string");

  /**
   * Tried in this order by composeStrictState. Each checker that covers the state wraps it again,
   * so later checkers see the already wrapped state.
   */
  private static final Collection<PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker> PRIMITIVE_TYPE_CHECKERS = ContainerUtil.immutableList(
    ALWAYS_STRING,
    new PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker("is_int"),
    new PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker("is_float")
  );
  /**
   * Name given to states pulled back from a child processor by updateWithCurrentVariableName. When
   * it is null, those states are dropped instead of renamed.
   */
  protected final String myArgumentName;
  /**
   * Range of the expression being judged. Instructions anchored inside it are skipped as not
   * earlier. For a queued child processor, this is also the range under which getState registers
   * the child's result.
   */
  protected final TextRange myOuterTextRange;
  /**
   * The state being checked, together with its instruction. The instruction number is the upper
   * bound for which earlier instructions may spawn or run child processors.
   */
  protected final PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> myCurrentState;
  /**
   * Maps a parent ambiguous state to the delegates that a sibling excludes. It is set-valued, so
   * repeated findings from several delegate pairs collapse into one entry.
   */
  private final MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> mySkippedStates = MultiMap.createSet();

  /**
   * Predicates matching instructions that touch something the current state depends on. A hit on a
   * call, or on a modifying access, makes the result ambiguous and ends the walk. They are
   * computed once in the constructor, so setNonGlobal does not rebuild them.
   */
  @NotNull
  protected Collection<Function<PhpInstruction, Boolean>> myStateDependenciesCheckers;
  /**
   * Ranges already handled by parent processors and handed down in
   * getStateFromPreviousInstruction. A condition intersecting any of them marks the result
   * ambiguous.
   */
  private final Collection<TextRange> myAlreadyCheckedRanges = new HashSet<>();
  /**
   * Child processors queued per instruction. Several may be queued for one instruction, and they
   * only run when getState is called.
   */
  private final MultiMap<PhpInstruction, PhpPreviousDfaAnalyzerProcessor> myPreviousStatesProcessors = MultiMap.create();
  /**
   * Instructions where an assignment gave the value a new content. getState discards the inherited
   * state if any of them is numbered after the recurring instruction.
   */
  private final Collection<PhpInstruction> myEffectiveWriteInstruction = new HashSet<>();
  /**
   * Set when the walk loops back onto an instruction it started from. It stays null for acyclic
   * flow.
   */
  @Nullable
  private PhpInstruction myRecurrentlyProcessedInstruction = null;
  /**
   * Cleared by setNonRestartable. When false, no child processor is queued, built from an assigned
   * value, or replayed in getState.
   */
  private boolean myRestartable = true;
  protected final Project myProject;
  /**
   * When the walk reaches this instruction, processInstruction stops. It is copied to every child
   * processor.
   */
  private PhpInstructionImpl myInstructionToStop = null;

  /**
   * The super constructor sets myGlobal first, and getStateDependenciesCheckers reads it. The
   * checkers are derived from the currentState argument before myCurrentState is assigned.
   */
  public PhpPreviousDfaAnalyzerProcessor(Project project, CharSequence variableName, @Nullable String argumentName, boolean stopOnNegations,
                                         TextRange outerTextRange, @Nullable PsiElement variable,
                                         PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                         boolean global) {
    super(variableName, variable, global, stopOnNegations);
    myProject = project;
    myArgumentName = argumentName;
    myOuterTextRange = outerTextRange;
    myStateDependenciesCheckers = getStateDependenciesCheckers(currentState.getState());
    myCurrentState = currentState;
  }

  /**
   * Only flips the flag. Values already derived under global mode, such as the dependency
   * checkers, keep what they were built with.
   */
  public void setNonGlobal() {
    myGlobal = false;
  }

  @NotNull
  protected Collection<Function<PhpInstruction, Boolean>> getStateDependenciesCheckers(PhpDfaBasedTypeState currentState) {
    if (currentState instanceof PhpStateWithArgumentInfo) {
      final Collection<PhpStateArgumentInfo> infos = ((PhpStateWithArgumentInfo)currentState).getInfo(myGlobal);
      if (!infos.isEmpty()) {
        return infos.stream().flatMap(info -> info.getStateDependenciesCheckers(myGlobal).stream()).collect(Collectors.toList());
      }
    }
    if (currentState instanceof PhpDfaDelegateBasedTypeState) {
      return ((PhpDfaDelegateBasedTypeState)currentState).delegates()
        .flatMap(s -> getStateDependenciesCheckers(s).stream())
        .collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  /**
   * Used for child processors so that they never queue or build further children of their own.
   */
  public void setNonRestartable() {
    myRestartable = false;
  }

  /**
   * Copied down to each child in getStateFromPreviousInstruction, so a child stops at the same
   * point as its parent.
   */
  public void setInstructionToStop(PhpInstructionImpl instruction) {
    myInstructionToStop = instruction;
  }

  /**
   * Joins two optional states. A null s returns f, a null f returns s, and two states become a
   * delegate state named by name over s then f. The variable name and info come from s, and s's
   * instruction is preferred. In getState, f is the range state and s is the state found by the
   * walk.
   */
  @Nullable
  protected PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> composeStates(
    @Nullable PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> f,
    @Nullable PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> s,
    String name) {
    if (s == null) {
      return f;
    }

    if (f != null) {
      PhpDfaDelegateBasedTypeState combinedState = new PhpDfaDelegateBasedTypeState(name, s.getState(), f.getState());
      PhpInstruction instruction = ObjectUtils.chooseNotNull(s.getInstruction(), f.getInstruction());
      return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(
        s.getVariableName(), combinedState, instruction, s.getInfo()
      );
    }

    return s;
  }

  /**
   * Yields a dependency checker that matches only variable access instructions naming the same
   * variable, as compared by PhpLangUtil.
   */
  public static Function<PhpInstruction, Boolean> createVariableNameDependency(String variableName) {
    return i -> i instanceof PhpAccessVariableInstruction &&
                PhpLangUtil.equalsVariableNames(((PhpAccessVariableInstruction)i).getVariableName(), variableName);
  }

  /**
   * Only analyzers built through this method get the dependency checkers. The direct
   * createAnalyzer(true) calls in mergeWithOuterValueState and doRegisterStateFromAssignedValue do
   * not.
   */
  @Override
  @NotNull
  public PhpPreviousDfaBaseStateConditionDFAnalyzer createAnalyzer() {
    PhpPreviousDfaBaseStateConditionDFAnalyzer analyzer = createAnalyzer(myStopOnNegations);
    analyzer.addDependencyCheckers(myStateDependenciesCheckers);
    return analyzer;
  }

  @Override
  @NotNull
  abstract protected PhpPreviousDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations);

  @Override
  public boolean processConditionInstruction(PhpConditionInstruction instruction) {
    // Conditions inside the judged expression itself are not earlier facts, so the walk passes
    // over them and goes on.
    if (isInnerRangeToSkip(instruction)) {
      return true;
    }
    return super.processConditionInstruction(instruction);
  }

  /**
   * True also for instructions without an anchor. For example, with an outer range of 10..30, an
   * anchor at 12..20 is skipped, while one at 5..40 is not.
   */
  protected boolean isInnerRangeToSkip(PhpInstruction instruction) {
    PsiElement prevCond = instruction.getAnchor();
    return prevCond == null || myOuterTextRange.contains(prevCond.getTextRange());
  }

  /**
   * A null condition is passed over. A condition whose text overlaps a range that a parent already
   * recorded would be counted twice, so the state is marked ambiguous and the walk stops.
   */
  @Override
  public boolean processCondition(PhpInstruction instruction, @Nullable PsiElement condition, boolean result) {
    if (condition == null) {
      return true;
    }
    TextRange range = condition.getTextRange();
    if (ContainerUtil.exists(myAlreadyCheckedRanges, given -> range.intersects(given))) {
      myAmbiguous = true;
      return false;
    }
    return super.processCondition(instruction, condition, result);
  }

  @Override
  public boolean processHostInstruction(PhpHostInstruction instruction) {
    // Only the start of a foreach over the tracked element is handled. The case where the same
    // element is also the loop's key or value, which the loop reassigns, is excluded. The state is
    // a NOT_EMPTY_CHECK registered under the array's range.
    if (instruction instanceof PhpForeachStartHostInstructionImpl) {
      PsiElement array = ((PhpForeachStartHostInstructionImpl)instruction).getArray();
      ForeachStatement foreach = PhpPsiUtil.getParentByCondition(array, ForeachStatement.class::isInstance);
      if (sameElement(array) && foreach != null &&
          !sameElement(foreach.getKey()) &&
          !sameElement(foreach.getValue())) {
        return registerState(instruction, array.getTextRange(), createAnalyzer().createState(array,
                                                                                             PhpDfaBaseStateConditionDFAnalyzer.NOT_EMPTY_CHECK));
      }
    }
    return super.processHostInstruction(instruction);
  }

  /**
   * Handles only modifying accesses whose anchor is the left side of the enclosing assignment.
   * Other writes, for example one where the anchor sits deeper inside the assignment's target,
   * return false.
   */
  public boolean registerStateFromAssignedValue(PhpAccessInstruction instruction) {
    PhpAccessInstruction.Access access = instruction.getAccess();
    if ((PhpConditionAlreadyCheckedInspection.isModifyingAccess(access, myGlobal))) {
      AssignmentExpression assignment =
        PhpPsiUtil.getParentByCondition(instruction.getAnchor(), AssignmentExpression.INSTANCEOF);
      if (assignment != null && assignment.getVariable() == instruction.getAnchor()) {
        PhpPsiElement value = assignment.getValue();
        return registerStateFromWrappedAssignedValue(instruction, value, instruction.getAnchor());
      }
    }
    return false;
  }

  /**
   * Unwraps a value into its leaves: both ternary branches, both operands of `??`, parenthesised
   * contents and, in global mode only, the arguments that a chooser function returns according to
   * PhpChooserFunctionsIndex. The processor runs on each leaf in order, and the first rejected
   * leaf stops the walk with false. For example, `$c ? ($a ?? $b) : $d` yields $a, $b and $d.
   */
  public static boolean processWrappedValues(PsiElement value, final Processor<? super PsiElement> processor, boolean global) {
    if (value instanceof TernaryExpression) {
      return processWrappedValues(((TernaryExpression)value).getTrueVariant(), processor, global)
             && processWrappedValues(((TernaryExpression)value).getFalseVariant(), processor, global);
    }
    else if (value instanceof BinaryExpression && ((BinaryExpression)value).getOperationType() == PhpTokenTypes.opCOALESCE) {
      return processWrappedValues(((BinaryExpression)value).getLeftOperand(), processor, global)
             && processWrappedValues(((BinaryExpression)value).getRightOperand(), processor, global);
    }
    else if (value instanceof ParenthesizedExpression) {
      return processWrappedValues(((ParenthesizedExpression)value).getArgument(), processor, global);
    }
    else if (value instanceof FunctionReference && global) {
      IntSet indices = PhpChooserFunctionsIndex.getReturnedIndices((FunctionReference)value);
      Collection<PsiElement> chosenArguments = createChooseArgumentState((FunctionReference)value, indices);
      // When the index gives no positions, or a position has no argument, the list is empty and
      // the call itself is handed to the processor as a single leaf.
      if (!chosenArguments.isEmpty()) {
        return ContainerUtil.all(chosenArguments, given -> processWrappedValues(given, processor, true));
      }
    }
    return processor.process(value);
  }

  /**
   * Returns true only when every leaf registered a state. When a leaf is part of a larger value,
   * the whole value's primitive type state is folded into the states under the leaf's range.
   */
  protected boolean registerStateFromWrappedAssignedValue(PhpInstruction instruction,
                                                          @Nullable PsiElement value,
                                                          @Nullable PsiElement variable) {
    return processWrappedValues(value, given -> {
      if (registerStateFromAssignedValue(instruction, given, variable)) {
        if (given != value) {
          mergeWithOuterValueState(value, given);
        }
        return true;
      }
      return false;
    }, myGlobal);
  }

  /**
   * Each state stored under the leaf's range is replaced by a delegate of that state and the whole
   * value's primitive type check state. Nothing changes when the whole value gives no such state.
   */
  private void mergeWithOuterValueState(@Nullable PsiElement value, PsiElement v) {
    PhpDfaBasedTypeState originalValueState = createAnalyzer(true).getPrimitiveTypeCheckState(value, false, true);
    if (originalValueState == null) {
      return;
    }
    TextRange range = v.getTextRange();
    List<PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState>> amendedStates =
      ContainerUtil
        .map(myProcessedRanges.get(range), given -> given
          .copy(
            new PhpDfaDelegateBasedTypeState("", given.getState(), originalValueState))
        );
    put(range, amendedStates);
  }

  /**
   * Collects one argument per index, in the IntSet's iteration order. This is all or nothing: a
   * single missing argument empties the result.
   */
  private static Collection<PsiElement> createChooseArgumentState(FunctionReference functionCall, IntSet indices) {
    Collection<PsiElement> chosenArguments = new ArrayList<>();
    indices.forEach((IntConsumer)i -> {
      chosenArguments.add(functionCall.getParameter(i));
    });
    return !chosenArguments.contains(null) && !chosenArguments.isEmpty() ? chosenArguments : Collections.emptyList();
  }

  /**
   * Steps run in this order. A static variable initialiser yields nothing. A compound assignment
   * yields a string state only for `.=`, and neither kind is recorded as a write. Every other
   * assignment is recorded as an effective write. `new X` with a known class name registers a
   * class-equality state. Any other value tries a primitive type check state. Finally, when
   * restartable, the state of the assigned value itself is fetched through a child processor.
   */
  public boolean registerStateFromAssignedValue(PhpInstruction instruction,
                                                @Nullable PsiElement value,
                                                @Nullable PsiElement variable) {
    if (value == null) {
      return false;
    }
    CharSequence variableName = variable != null ? computeVariableName(variable) : null;
    AssignmentExpression assignment =
      PhpPsiUtil.getParentByCondition(value, AssignmentExpression.INSTANCEOF);
    // Looks at the nearest assignment enclosing the value, which for a wrapped leaf is the same
    // assignment the leaf came from.
    if (assignment != null && assignment.getParent() instanceof PhpStaticStatement) {
      return false;
    }
    if (assignment instanceof SelfAssignmentExpression) {
      if (((SelfAssignmentExpression)assignment).getOperationType() == PhpTokenTypes.opCONCAT_ASGN) {
        registerState(
          instruction, value.getTextRange(),
          new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(variableName, ALWAYS_STRING, instruction)
        );
        return true;
      }
      return false;
    }
    myEffectiveWriteInstruction.add(instruction);
    if (value instanceof NewExpression) {
      ClassReference reference = ((NewExpression)value).getClassReference();
      // A `new` expression whose class name is empty skips the primitive type check and goes
      // straight to the child processor attempt below.
      String fqn = getFQN(reference);
      if (StringUtil.isNotEmpty(fqn)) {
        PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state =
          new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(
            variableName,
            new PhpDfaBaseStateConditionDFAnalyzer.PhpClassEqualToState(fqn),
            instruction
          );
        // Registered under the empty range rather than under the value's range.
        registerState(instruction, TextRange.EMPTY_RANGE, state);
        return true;
      }
    }
    else {
      if (doRegisterStateFromAssignedValue(instruction, value, variableName)) {
        return true;
      }
    }
    return myRestartable && registerStateFromPreviousAssignedValue(instruction, value, value.getTextRange());
  }

  /**
   * In global mode, the class reference is resolved strictly to methods and their containing
   * classes are taken. Exactly one distinct class gives that class's FQN. Zero or several classes,
   * or non-global mode, fall back to the reference's own FQN, and a null reference gives null.
   */
  private String getFQN(ClassReference reference) {
    if (reference != null && myGlobal) {
      Set<String> fqns = reference.multiResolveStrict(Method.class)
        .stream()
        .map(PhpClassMember::getContainingClass)
        .filter(Objects::nonNull)
        .map(PhpNamedElement::getFQN)
        .collect(Collectors.toSet());
      if (fqns.size() == 1) {
        return ContainerUtil.getOnlyItem(fqns);
      }
    }
    return reference != null ? reference.getFQN() : null;
  }

  /**
   * Uses an analyzer without dependency checkers. It returns true as soon as a primitive type
   * check state was registered under the value's range, whatever the later child processor lookup
   * finds.
   */
  protected boolean doRegisterStateFromAssignedValue(PhpInstruction instruction, @Nullable PsiElement value, CharSequence variableName) {
    if (value == null) {
      return false;
    }
    PhpDfaBasedTypeState primitiveTypeCheckState = createAnalyzer(true).getPrimitiveTypeCheckState(value, false, true);
    if (primitiveTypeCheckState != null) {
      PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state =
        new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(variableName, primitiveTypeCheckState, instruction);
      registerState(instruction, value.getTextRange(), state);
      if (myRestartable) {
        registerStateFromPreviousAssignedValue(instruction, value, value.getTextRange());
      }
      return true;
    }
    return false;
  }

  /**
   * The base version ignores the element and always returns the tracked name.
   */
  protected CharSequence computeVariableName(PsiElement variable) {
    return myVariableName;
  }

  /**
   * Only proceeds when tryCreateInfo finds argument info for the value. A child processor is built
   * for that argument, scoped to the value's range and seeded with the current state moved to this
   * instruction. It runs only when this instruction is numbered before the current state's
   * instruction. Its result is renamed to myArgumentName and composed into the given range.
   */
  private boolean registerStateFromPreviousAssignedValue(PhpInstruction instruction, PsiElement value, TextRange range) {
    PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(value, myGlobal);
    if (info != null) {
      PhpPreviousDfaAnalyzerProcessor analyzer = PhpConditionAlreadyCheckedInspection.createAnalyzer(
        myProject,
        info.getArgumentName(),
        myStopOnNegations,
        value.getTextRange(),
        value,
        createStateWithInstruction(instruction),
        info instanceof PhpStateArgumentInfo.PhpFunctionStateArgumentInfo ? info : null,
        myGlobal
      );
      if (analyzer != null && instruction.num() < myCurrentState.getInstruction().num()) {
        PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState>
          previousState = getStateFromPreviousInstruction(instruction, analyzer);
        return registerStateFromPreviousInstruction(instruction, range, updateWithCurrentVariableName(previousState));
      }
    }
    return false;
  }

  @NotNull
  private PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> createStateWithInstruction(PhpInstruction instruction) {
    return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(
      myCurrentState.getVariableName(), myCurrentState.getState(), instruction, myCurrentState.getInfo()
    );
  }

  @Nullable
  private PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> updateWithCurrentVariableName(
    PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> stateFromPreviousInstruction) {
    // Returns null when either the state or myArgumentName is null.
    // registerStateFromPreviousInstruction then rejects it.
    if (stateFromPreviousInstruction != null && myArgumentName != null) {
      return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(
        myArgumentName, stateFromPreviousInstruction.getState(),
        stateFromPreviousInstruction.getInstruction(),
        stateFromPreviousInstruction.getInfo()
      );
    }
    return null;
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    // The stop, skip and dependency checks of processInstruction run first, and the walk ends if
    // they refuse.
    if (!processInstruction(instruction)) {
      return false;
    }
    // The anchor of an array access instruction is cast to ArrayAccessExpression without a check.
    ArrayAccessExpression anchor = (ArrayAccessExpression)instruction.getAnchor();
    // A write into an element of the tracked value changes that value. Earlier facts about it may
    // no longer hold, so the state becomes UNKNOWN and the walk stops here.
    if (sameElement(anchor.getValue()) && PhpConditionAlreadyCheckedInspection.isModifyingAccess(instruction.getAccess(), myGlobal)) {
      setState(new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(
        computeVariableName(instruction, anchor.getValue()), PhpDfaBasedTypeState.UNKNOWN, instruction));
      return false;
    }
    return super.processArrayAccessInstruction(instruction);
  }

  /**
   * A hook that lets subclasses name the state from the array access. By default it delegates to
   * the element-based version.
   */
  @Nullable
  protected CharSequence computeVariableName(PhpArrayAccessInstruction instruction, PsiElement anchor) {
    return computeVariableName(anchor);
  }

  @Nullable
  @Override
  public PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> getState() {
    // An integer bound range state is only looked up when the anchor is a field or function
    // reference. It is kept even when the walk's result is discarded.
    PhpDfaBasedTypeState rangesState =
      (myAnchor instanceof FieldReference || myAnchor instanceof FunctionReference) ? PhpDfaBaseStateConditionDFAnalyzer
        .getIntBoundRangesState(
          myAnchor,
          myGlobal
        ) : null;
    PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> rangeVariableState =
      rangesState != null ? new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(
        computeVariableName(myAnchor), rangesState, myCurrentState.getInstruction()
      ) : null;
    // The walk's result is usable only when it is not ambiguous and no effective write is numbered
    // after the recurring instruction. For example, with a recurring instruction at 5 and a write
    // at 8, only the range state is returned.
    if (!myAmbiguous && (myRecurrentlyProcessedInstruction == null ||
                         !ContainerUtil
                           .exists(myEffectiveWriteInstruction, given -> given.num() > myRecurrentlyProcessedInstruction.num()))) {
      if (myRestartable) {
        // Queued child processors run now. Each one's renamed result is composed into the ranges
        // before the base state is computed below.
        for (Map.Entry<PhpInstruction, Collection<PhpPreviousDfaAnalyzerProcessor>> entry : myPreviousStatesProcessors.entrySet()) {
          for (PhpPreviousDfaAnalyzerProcessor processor : entry.getValue()) {
            PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState>
              state = getStateFromPreviousInstruction(entry.getKey(), processor);
            registerStateFromPreviousInstruction(entry.getKey(), processor.myOuterTextRange, updateWithCurrentVariableName(state));
          }
        }
      }
      // Without a walk result, the range state alone, possibly null, is returned. With both, the
      // two are joined by composeStates.
      PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state = super.getState();
      if (state == null) {
        return rangeVariableState;
      }
      else if (rangeVariableState != null) {
        return composeStates(rangeVariableState, state, "COMBINED WITH DECLARED RANGE");
      }
      return state;
    }
    return rangeVariableState != null ? rangeVariableState : null;
  }

  @Override
  protected PhpDfaBasedTypeState composeStrictState(PhpDfaBasedTypeState state) {
    if (state instanceof PhpDfaDelegateBasedTypeState && state.coveredBy(myProject, PhpDfaBaseStateConditionDFAnalyzer.ALWAYS_BOOL, myGlobal)) {
      // strict check of very similar state
      // A || !B !== B - because A = false and !B = true is valid A || !B and invalid A !== B cases
      boolean trueCompatible = state.coveredBy(myProject, PhpDfaBasedTypeState.NOT_FALSE, myGlobal);
      boolean falseCompatible =
        state.coveredBy(myProject, PhpDfaBaseStateConditionDFAnalyzer.PROBABLY_FALSE, myGlobal);
      // When the state is compatible with both, or with neither, it is left unchanged.
      if (trueCompatible && !falseCompatible) {
        state = new PhpCompositeTypeState(state, PhpDfaBaseStateConditionDFAnalyzer.STRICT_ALWAYS_TRUE);
      }
      else if (!trueCompatible && falseCompatible) {
        state = new PhpCompositeTypeState(state, PhpDfaBasedTypeState.ALWAYS_FALSE);
      }
    }

    for (PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker checker : PRIMITIVE_TYPE_CHECKERS) {
      PhpCompositeTypeState strictComparison = composeStrictStateFromPrimitiveCheckers(state, checker);
      if (strictComparison != null) {
        state = strictComparison;
      }
    }

    if (state instanceof PhpDfaDelegateBasedTypeState && !(state instanceof PhpAmbiguousCompositeTypeState)) {
      List<PhpDfaBasedTypeState> delegates = ((PhpDfaDelegateBasedTypeState)state).delegates().collect(Collectors.toList());
      // Every ordered pair of distinct delegates is checked, so with three delegates there are six
      // walks, each with a fresh visited set.
      for (PhpDfaBasedTypeState delegate : delegates) {
        for (PhpDfaBasedTypeState secondDelegate : delegates) {
          if (delegate == secondDelegate) {
            continue;
          }
          HashSet<PhpDfaBasedTypeState> visited = new HashSet<>();
          processAmbiguousDelegatesRecursively(
            delegate, visited, (parent, child) -> {
              if (secondDelegate != child && secondDelegate.excludedBy(myProject, child, false)) {
                mySkippedStates.putValue(parent, child);
                // Marking the excluded child as visited stops the walk from descending into it
                // afterwards, since the consumer runs before the recursion into children.
                visited.add(child);
              }
            }
          );
        }
      }
    }
    return state;
  }

  /**
   * Depth-first over nested delegate states, with visited preventing repeated visits. For an
   * ambiguous composite node, the consumer receives the node with each direct non-ambiguous child
   * before recursion continues into all of the node's delegates.
   */
  private static void processAmbiguousDelegatesRecursively(PhpDfaBasedTypeState delegate, Collection<PhpDfaBasedTypeState> visited,
                                                           BiConsumer<PhpDfaBasedTypeState, PhpDfaBasedTypeState> consumer) {
    if (!visited.add(delegate)) {
      return;
    }
    if (delegate instanceof PhpAmbiguousCompositeTypeState) {
      ((PhpAmbiguousCompositeTypeState)delegate)
        .delegates()
        .filter(e -> !(e instanceof PhpAmbiguousCompositeTypeState))
        .forEach(d -> consumer.accept(delegate, d));
    }
    if (delegate instanceof PhpDfaDelegateBasedTypeState) {
      ((PhpDfaDelegateBasedTypeState)delegate)
        .delegates()
        .forEach(d -> processAmbiguousDelegatesRecursively(d, visited, consumer));
    }
  }

  @Nullable
  private PhpCompositeTypeState composeStrictStateFromPrimitiveCheckers(PhpDfaBasedTypeState state,
                                                                        PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker checker) {
    if (state instanceof PhpDfaDelegateBasedTypeState && state.coveredBy(myProject, checker, myGlobal)) {
      PhpDfaBasedTypeState[] strictComparisons = StreamEx
        .of(((PhpDfaDelegateBasedTypeState)state).delegates())
        .select(PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison.class)
        .filter(c -> !c.isNegated())
        .filter(c -> isProducingSameTypeContract(checker, c))
        .map(PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison::createStrict)
        .append(state)
        .toArray(PhpDfaBasedTypeState.EMPTY_ARRAY);

      if (strictComparisons.length > 1) {
        return new PhpCompositeTypeState(strictComparisons);
      }
    }
    return null;
  }

  /**
   * Takes the type from an identity check on the comparison's operand and asks which checker names
   * that type maps to. The result is true when this checker's name is among them.
   */
  private boolean isProducingSameTypeContract(PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker checker,
                                              PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison c) {
    PhpType comparisonType =
      PhpDfaBaseStateConditionDFAnalyzer.getTypeFromIdentityCheckOnScalar(c.getComparisonOperand(), myGlobal).first;
    return PhpTypeConditionDFAnalyzer.getPrimitiveTypeCheckerTypeFromName(comparisonType)
      .contains(checker.getPrimitiveTypeCheckerName());
  }

  @Override
  public boolean processInstruction(PhpInstruction instruction) {
    if (instruction == myInstructionToStop) {
      return false;
    }
    if (isInnerRangeToSkip(instruction)) {
      return true;
    }
    if (dependenciesMayBeInvalidated(instruction, myStateDependenciesCheckers, myGlobal)) {
      myAmbiguous = true;
      return false;
    }
    return super.processInstruction(instruction);
  }

  /**
   * Any call instruction matching a checker counts, whatever its access. Other matching
   * instructions count only when they are modifying accesses, so plain reads never invalidate.
   */
  public static boolean dependenciesMayBeInvalidated(PhpInstruction instruction,
                                                     Collection<Function<PhpInstruction, Boolean>> checkers,
                                                     boolean global) {
    if (instruction instanceof PhpCallInstruction) {
      return ContainerUtil.exists(checkers, given -> given.apply(instruction));
    }
    else if (ContainerUtil.exists(checkers, given -> given.apply(instruction))) {
      return instruction instanceof PhpAccessInstruction &&
             PhpConditionAlreadyCheckedInspection.isModifyingAccess(((PhpAccessInstruction)instruction).getAccess(), global);
    }
    return false;
  }

  /**
   * Decides whether a PSI element denotes the tracked value. The foreach and array-write handling
   * rely on it.
   */
  abstract public boolean sameElement(@Nullable PsiElement element);

  @Override
  protected boolean registerState(PhpInstruction instruction,
                                  TextRange outerRange,
                                  @NotNull PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> state) {
    boolean result = super.registerState(instruction, outerRange, state);
    if (!result) {
      if (instruction instanceof PhpConditionInstruction) {
        registerProcessorToRestartPassForPreviousStates(
          instruction,
          createProcessor(outerRange)
        );
      }
      registerStateFromVariableComparisons(instruction, outerRange, state.getState());
    }
    return result;
  }

  /**
   * Applies only to non-negated variable-check states carrying argument info. It searches the PSI
   * descendants of the last DFA instruction's anchor for an element whose info has the same
   * argument name. A child processor for that element, bounded by outerRange and seeded with
   * myCurrentState, is then queued.
   */
  private void registerStateFromVariableComparisons(PhpInstruction instruction,
                                                    TextRange outerRange,
                                                    PhpDfaBasedTypeState dfaState) {
    if (!myRestartable) {
      return;
    }
    PhpStateArgumentInfo info = getInfoFromVariableComparisons(dfaState);
    if (info == null) {
      return;
    }
    PsiElement variable = ContainerUtil.find(
      PsiTreeUtil.findChildrenOfType(myLastDfaInstruction.getAnchor(), PhpPsiElement.class),
      given -> sameInfo(info, given)
    );
    if (variable == null) {
      return;
    }

    PhpPreviousDfaAnalyzerProcessor analyzer = PhpConditionAlreadyCheckedInspection.createAnalyzer(
      myProject,
      info.getArgumentName(),
      myStopOnNegations,
      outerRange,
      variable,
      myCurrentState,
      info instanceof PhpStateArgumentInfo.PhpFunctionStateArgumentInfo ? info : null,
      myGlobal
    );
    if (analyzer != null) {
      registerProcessorToRestartPassForPreviousStates(instruction, analyzer);
    }
  }

  /**
   * Only instructions numbered at or before the current state's instruction are queued. Later ones
   * are dropped, as is everything when the processor is not restartable.
   */
  private void registerProcessorToRestartPassForPreviousStates(PhpInstruction instruction, PhpPreviousDfaAnalyzerProcessor processor) {
    if (!myRestartable) {
      return;
    }

    if (instruction.num() <= myCurrentState.getInstruction().num()) {
      myPreviousStatesProcessors.putValue(instruction, processor);
    }
  }

  @Nullable
  private static PhpStateArgumentInfo getInfoFromVariableComparisons(PhpDfaBasedTypeState dfaState) {
    if (dfaState instanceof PhpVariableBasedTypeState && !((PhpVariableBasedTypeState)dfaState).isNegated()) {
      if (dfaState instanceof PhpStrictVariableCheckDfaBasedTypeState) {
        return ((PhpStrictVariableCheckDfaBasedTypeState)dfaState).myArgumentInfo;
      }
      if (dfaState instanceof PhpVariableCheckDfaBasedTypeState) {
        return ((PhpVariableCheckDfaBasedTypeState)dfaState).myArgumentInfo;
      }
    }
    return null;
  }

  /**
   * Compares argument names only, with String equality. A null info for the element gives false.
   */
  private boolean sameInfo(PhpStateArgumentInfo info, PsiElement v) {
    PhpStateArgumentInfo curInfo = PhpStateArgumentInfo.tryCreateInfo(v, myGlobal);
    return curInfo != null && curInfo.getArgumentName().equals(info.getArgumentName());
  }

  /**
   * Accepts only a known state whose variable name matches and whose own instruction is numbered
   * before the given one. For example, a child state from instruction 4 is accepted at 7 and
   * rejected at 3. Accepted states replace the list under outerRange with the composed list.
   */
  protected boolean registerStateFromPreviousInstruction(PhpInstruction instruction,
                                                         TextRange outerRange,
                                                         PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> s) {
    if (s != null && !isUnknown(s) && sameVariableName(s.getVariableName())) {
      PhpInstruction prevInstruction = s.getInstruction();
      if (prevInstruction != null && prevInstruction.num() < instruction.num()) {
        put(outerRange, composeStates(outerRange, s));
        return true;
      }
    }
    return false;
  }

  @NotNull
  protected List<PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState>> composeStates(TextRange outerRange,
                                                                                                       PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> s) {
    List<PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState>> composed = new ArrayList<>();
    for (PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> dfaState : new ArrayList<>(
      myProcessedRanges.get(outerRange))) {
      if (sameVariableName(dfaState.getVariableName())) {
        composed.add(
          new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState(dfaState.getVariableName(),
                                                               new PhpCompositeTypeState(dfaState.getState(),
                                                                                         s.getState())));
      }
      else {
        composed.add(dfaState);
      }
    }
    return composed.isEmpty() ? Collections.singletonList(s) : composed;
  }

  @Nullable
  protected PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> getStateFromPreviousInstruction(
    PhpInstruction instruction, PhpPreviousDfaAnalyzerProcessor processor) {
    processor.myProcessedRangesMinStartOffset = myProcessedRangesMinStartOffset;
    processor.myAlreadyCheckedRanges.addAll(myProcessedRanges.keySet());
    processor.myProcessedRangesMinStartOffset = Math.min(processor.myProcessedRangesMinStartOffset, findMinStartOffset(myProcessedRanges.keySet()));
    processor.myAlreadyCheckedRanges.addAll(myAlreadyCheckedRanges);
    processor.myProcessedRangesMinStartOffset = Math.min(processor.myProcessedRangesMinStartOffset, findMinStartOffset(myAlreadyCheckedRanges));
    processor.setInstructionToStop(myInstructionToStop);
    PhpControlFlowUtil.processPredecessors(instruction, false, processor);
    return processor.getState();
  }

  /**
   * Returns Integer.MAX_VALUE for an empty collection, so the Math.min calls leave the other value
   * unchanged. For example, the ranges 12..20 and 5..9 give 5.
   */
  private static int findMinStartOffset(@NotNull Collection<TextRange> ranges) {
    return ranges.stream().mapToInt(TextRange::getStartOffset).min().orElse(Integer.MAX_VALUE);
  }

  /**
   * Builds a child processor for the given range. It is used for condition instructions whose
   * state super rejected.
   */
  protected abstract PhpPreviousDfaAnalyzerProcessor createProcessor(TextRange range);

  @Override
  public void handleSelfInstructionRecurringProcess(@NotNull PhpInstruction originalInstruction,
                                                    @NotNull PhpInstruction recurrentlyProcessedInstruction) {
    myRecurrentlyProcessedInstruction = originalInstruction;
  }

  /**
   * Returns the live map filled by composeStrictState, not a copy.
   */
  public MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> getSkippedStates() {
    return mySkippedStates;
  }
}
