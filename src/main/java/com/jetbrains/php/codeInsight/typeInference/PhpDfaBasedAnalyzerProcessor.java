/*
 * Walks control-flow instructions through the parent processor, looking for conditions that
 * constrain the variable in myVariableName, or any variable when that is null. For each condition
 * it runs an analyzer, stores the resulting state under the condition's text range in
 * myProcessedRanges, and decides from that state whether to go on. Writes or unsets of the tracked
 * variable end the walk. Eval, include and dynamic calls also end it and mark the result
 * ambiguous, while entry points mark it ambiguous but let it continue. After the walk, getState
 * merges all stored states for the variable into one, or returns null when the result is ambiguous
 * or nothing was found. Subclasses supply the state type E, the unknown and empty values, the
 * merge and the analyzer.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.PhpSwitchCaseAwareInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpIncludeInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpEvalInstructionImpl;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpVariableDfaStateWithInfo;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpDfaBasedAnalyzerProcessor<E, S extends PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<E>>
  extends PhpSwitchCaseAwareInstructionProcessor<S> {

  /**
   * Null means every variable name matches, see sameVariableName.
   */
  @Nullable protected final CharSequence myVariableName;
  @Nullable protected final PsiElement myAnchor; // when this anchor is a condition, analyzer skips it

  /**
   * Maps each condition text range to the states found for it; states from setState go under
   * TextRange.EMPTY_RANGE.
   */
  protected final MultiMap<TextRange, PhpVariableDfaState<E>> myProcessedRanges = MultiMap.create();
  /**
   * Once set, getState returns null.
   */
  protected boolean myAmbiguous;
  /**
   * Instruction of the latest condition that gave a non-unknown state for the tracked variable;
   * the merged result carries it.
   */
  protected PhpInstruction myLastDfaInstruction;
  /**
   * Smallest start offset among the stored ranges, MAX_VALUE while none is stored; putValue and
   * put must both lower it.
   */
  protected int myProcessedRangesMinStartOffset = Integer.MAX_VALUE;

  public PhpDfaBasedAnalyzerProcessor(@Nullable CharSequence name, @Nullable PsiElement anchor) {
    myVariableName = name;
    myAnchor = anchor;
  }

  @Override
  public boolean processInstruction(PhpInstruction instr) {
    // Eval can change any variable, so the walk stops here and the result becomes ambiguous.
    if (instr instanceof PhpEvalInstructionImpl) {
      myAmbiguous = true;
      return false;
    }
    return super.processInstruction(instr);
  }

  @Override
  protected boolean processBaseConditionInstruction(PhpConditionInstruction cond) {
    // The parent's handling runs first; its return value is ignored and only processCondition
    // decides.
    super.processBaseConditionInstruction(cond);
    return processCondition(cond, cond.getCondition(), cond.getResult());
  }

  public boolean processCondition(PhpInstruction instr, @Nullable PsiElement condition, boolean flag) {
    if (condition != null) {
      // Compared by reference: only the anchor element itself is skipped, and the walk goes on
      // past it.
      if (myAnchor != null && condition == myAnchor) { // we have reached anchor
        return true;
      }

      final TextRange outerRange = condition.getTextRange();
      // we have analyzed something before, try to look up among already processed conditions
      // TODO implicit contracts problem: if some ranges contain in each other, but no explicit contracts has been found for them,
      // then if one of these contains state of outer var, also all others also will have state for the same var
      if (outerRange.getEndOffset() >= myProcessedRangesMinStartOffset &&
          myProcessedRanges.keySet()
            .stream()
            .anyMatch(outerRange::intersects)) {
        // The lookup uses the exact range, so a range that intersects but differs yields null here
        // and the walk just continues.
        final PhpVariableDfaState<E> alreadyComputedState = ContainerUtil.getFirstItem(myProcessedRanges.get(outerRange));
        if (alreadyComputedState != null) {
          // Meeting an analysed condition again adds an entry with getUnknown() for that
          // condition's variable, which getState then sees.
          putValue(outerRange, new PhpVariableDfaStateWithInstruction<E>(alreadyComputedState.getVariableName(),
                                                                         getUnknown(),
                                                                         instr));
          if (myVariableName == null || alreadyComputedState.getVariableName().equals(myVariableName)) { // if found existing contract for current var, stop
            return false;
          }
        }
        return true; // else continue
      }
      // otherwise, compute new state
      @NotNull
      PhpVariableDfaState<E> dfaState = performDFA(instr, condition, flag, getAnalyzer());
      // registerState decides whether the walk goes on.
      return registerState(instr, outerRange, dfaState);
    }
    return true;
  }

  private void putValue(TextRange outerRange, PhpVariableDfaStateWithInstruction<E> value) {
    myProcessedRanges.putValue(outerRange, value);
    myProcessedRangesMinStartOffset = Math.min(outerRange.getStartOffset(), myProcessedRangesMinStartOffset);
  }

  /**
   * Stores a whole list for the range; the offset update is needed, or the shortcut in
   * processCondition would skip this range.
   */
  protected void put(TextRange outerRange, List<PhpVariableDfaState<E>> amendedStates) {
    myProcessedRanges.put(outerRange, amendedStates);
    myProcessedRangesMinStartOffset = Math.min(outerRange.getStartOffset(), myProcessedRangesMinStartOffset);
  }

  @Override
  protected PhpConditionDFAnalyzer<S> getAnalyzer() {
    // Builds a fresh analyzer on each call.
    return createAnalyzer();
  }

  /**
   * Every state is stored, even an unknown one or one for another variable; only a non-unknown
   * state for the tracked variable stops the walk and sets myLastDfaInstruction.
   */
  protected boolean registerState(PhpInstruction instr, TextRange outerRange, @NotNull PhpVariableDfaState<E> dfaState) {
    PhpVariableDfaStateWithInstruction<E> instrState = wrapWithInstruction(instr, dfaState);
    putValue(outerRange, instrState);
    if (!isUnknown(dfaState) && sameVariableName(dfaState.getVariableName())) { // if found explicit contract, do not proceed
      myLastDfaInstruction = instr;
      return false;
    }
    return true;
  }

  @NotNull
  public static <E> PhpVariableDfaStateWithInstruction<E> wrapWithInstruction(@Nullable PhpInstruction instr,
                                                                              @NotNull PhpVariableDfaState<E> dfaState) {
    // Keeps the argument info when the state carries it, otherwise null.
    PhpStateArgumentInfo info = dfaState instanceof PhpVariableDfaStateWithInfo ? ((PhpVariableDfaStateWithInfo)dfaState).getInfo() : null;
    return new PhpVariableDfaStateWithInstruction<>(dfaState.getVariableName(), dfaState.getState(), instr, info);
  }

  @NotNull
  protected abstract E getUnknown();

  public abstract boolean isUnknown(@NotNull PhpVariableDfaState<E> dfaState);

  @NotNull
  public abstract PhpConditionDFAnalyzer<S> createAnalyzer();

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction accessVariableInstruction) {
    super.processAccessVariableInstruction(accessVariableInstruction);
    // The parent handler runs both before and after this check, and only the second result is
    // returned; writing, writing by reference or unsetting the tracked variable stops the walk,
    // because earlier conditions no longer describe its value.
    if (sameVariableName(accessVariableInstruction.getVariableName())) {
      PhpAccessInstruction.Access access = accessVariableInstruction.getAccess();
      if (access.isWriteRef() || access.isUnset() || access.isWrite()) {
        return false;
      }
    }
    return super.processAccessVariableInstruction(accessVariableInstruction);
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction arrayAccess) {
    super.processArrayAccessInstruction(arrayAccess);
    CharSequence baseName = PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(arrayAccess);
    PhpAccessInstruction.Access access = arrayAccess.getAccess();
    // A write to an element is matched on the base variable ($a in $a['k'] = 1), while unset is
    // matched on arrayAccess.getVariableName().
    if (sameVariableName(baseName) && (access.isWrite() || access.isWriteRef()) ||
        (sameVariableName(arrayAccess.getVariableName()) && access.isUnset())) {
      return false;
    }
    return super.processArrayAccessInstruction(arrayAccess);
  }

  protected boolean sameVariableName(CharSequence thatName) {
    return myVariableName == null || PhpLangUtil.equalsVariableNames(thatName, myVariableName);
  }

  protected void setState(PhpVariableDfaStateWithInstruction<E> newState) {
    // EMPTY_RANGE starts at 0, so this lowers myProcessedRangesMinStartOffset to 0 and every later
    // condition gets the full intersection scan.
    putValue(TextRange.EMPTY_RANGE, newState);
  }

  @Override
  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    super.processEntryPointInstruction(instruction);
    // Unlike include, the walk goes on here, but the result can no longer be used.
    myAmbiguous = true;
    return super.processEntryPointInstruction(instruction);
  }

  @Override
  public boolean processIncludeInstruction(PhpIncludeInstruction instruction) {
    myAmbiguous = true;
    return false;
  }

  @Override
  public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
    // A dynamic call may touch any variable, so the walk stops here and the result is ambiguous.
    if (isDynamicCall(instruction)) {
      myAmbiguous = true;
      return false;
    }
    return super.processPhpCallInstruction(instruction);
  }

  public static boolean isDynamicCall(@NotNull PhpCallInstruction instruction) {
    FunctionReference functionReference = instruction.getFunctionReference();
    // A call with no name node counts as dynamic when its callee, with parentheses removed, is not
    // a closure, e.g. $f(); a closure called in place does not count.
    if (functionReference.getNameNode() == null) {
      PsiElement first = PhpPsiUtil.unparenthesize(functionReference.getFirstPsiChild());
      return first != null && !PhpPsiUtil.isOfType(first, PhpElementTypes.CLOSURE);
    }
    return false;
  }

  @Nullable
  public PhpVariableDfaStateWithInstruction<E> getState() {
    if (myAmbiguous) return null;
    List<PhpVariableDfaState<E>> allStates = myProcessedRanges.values()
      .stream()
      .filter(s -> s != getEmpty())
      .filter(s -> sameVariableName(s.getVariableName()))
      .collect(Collectors.toList());
    // One unknown entry makes the whole result unknown, tied to myLastDfaInstruction, which may
    // still be null.
    if (ContainerUtil.exists(allStates, s -> isUnknown(s))) {
      return new PhpVariableDfaStateWithInstruction<>(myVariableName, getUnknown(), myLastDfaInstruction);
    }
    PhpVariableDfaState<E> firstItem = ContainerUtil.getFirstItem(allStates);
    if (firstItem == null) return null;
    // Folds the states pairwise, so A, B, C become createAmbiguousState(createAmbiguousState(A,
    // B), C).
    E mergedState = allStates
      .stream()
      .map(PhpVariableDfaState::getState)
      .reduce((s, s1) -> createAmbiguousState(s, s1))
      .orElse(null);
    if (mergedState == null) return null;
    // Argument info is taken only from the first state.
    PhpStateArgumentInfo info = firstItem instanceof PhpVariableDfaStateWithInstruction ? ((PhpVariableDfaStateWithInstruction)firstItem).getInfo() : null;
    return new PhpVariableDfaStateWithInstruction<>(firstItem.getVariableName(), composeStrictState(mergedState), myLastDfaInstruction, info);
  }

  /**
   * Hook for subclasses; the default leaves the merged state unchanged.
   */
  protected E composeStrictState(E state) {
    return state;
  }

  protected abstract E createAmbiguousState(E s, E s1);

  @NotNull
  protected abstract PhpVariableDfaState<E> getEmpty();

  @Override
  public boolean shouldSkipAmbiguousPredecessors() {
    return true;
  }

  /**
   * A state tagged with the condition instruction that produced it and with optional argument
   * info; copy keeps both and swaps only the state.
   */
  public static class PhpVariableDfaStateWithInstruction<E> extends PhpVariableDfaState<E> {
    private final PhpInstruction myInstruction;
    @Nullable private final PhpStateArgumentInfo myInfo;

    public PhpVariableDfaStateWithInstruction(CharSequence variableName, E state, PhpInstruction instruction, @Nullable PhpStateArgumentInfo info) {
      super(variableName, state);
      myInstruction = instruction;
      myInfo = info;
    }

    public PhpVariableDfaStateWithInstruction(CharSequence variableName, E state, PhpInstruction instruction) {
      this(variableName, state, instruction, null);
    }

    public PhpInstruction getInstruction() {
      return myInstruction;
    }

    public PhpStateArgumentInfo getInfo() {
      return myInfo;
    }

    @Override
    public PhpVariableDfaStateWithInstruction<E> copy(E state) {
      return new PhpVariableDfaStateWithInstruction<>(getVariableName(), state, getInstruction(), getInfo());
    }
  }

  /**
   * Pairs a variable name (first) with a state value (second); copy keeps the name and replaces
   * the state.
   */
  public static class PhpVariableDfaState<E> extends Pair<CharSequence, E> {

    public PhpVariableDfaState(CharSequence variableName, E state) {
      super(variableName, state);
    }

    public CharSequence getVariableName() {
      return first;
    }

    public E getState() {
      return second;
    }

    public PhpVariableDfaState<E> copy(E state) {
      return new PhpVariableDfaState<>(first, state);
    }
  }
}
