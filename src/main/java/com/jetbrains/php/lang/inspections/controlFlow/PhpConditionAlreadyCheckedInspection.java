/*
 * Reports PHP conditions, return values, call arguments, variable reads, assignments and null-safe
 * dereferences whose boolean outcome is already fixed by an earlier check or evaluation on the
 * same control-flow path. For each scope holder the visitor walks the control flow twice: first
 * over condition and case-condition instructions, then over return, call and variable-access
 * instructions. Both passes share one set of reported text ranges, so nested or overlapping
 * expressions are not reported twice. For each candidate, getState derives the DFA states the
 * expression implies, a previous-DFA processor walks predecessors to find an earlier state, and
 * getCompatibleState decides through excludedBy/coveredBy whether that earlier state forces the
 * current one true or false. doCheckState then drops cases where removal would change the code's
 * meaning, and otherwise registers a problem with quick fixes.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.ObjectIntHashMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.PhpMatchArmConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCaseConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpBaseCaseConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpForLoopHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpNullSafeDerefConditionInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpAmbiguousCompositeTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpStrictVariableDfaState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpScopeHolderVisitor;
import com.jetbrains.php.lang.inspections.codeSmell.PhpBooleanUsageVisitor;
import com.jetbrains.php.lang.inspections.codeSmell.PhpInstanceofIsAlwaysTrueInspection;
import com.jetbrains.php.lang.inspections.codeSmell.PhpParameterByRefIsNotUsedAsReferenceInspection;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpInitialDfaBasedTypeStateAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo.PhpFunctionStateArgumentInfo;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo.PhpTypeCastArgumentInfo;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.array.PhpDfaBasedArrayAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.array.PhpPreviousArrayDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.cast.PhpDfaBasedTypeCastAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.cast.PhpPreviousTypeCastDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.constant.PhpDfaBasedConstantAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.constant.PhpPreviousConstantDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.field.PhpDfaBasedFieldAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.field.PhpPreviousFieldDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.function.PhpDfaBasedFunctionAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.function.PhpPreviousFunctionDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.variable.PhpDfaBasedVariableAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.variable.PhpPreviousVariableDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator.ConstantValue;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class holds no instance fields; every collection a check needs is created inside
 * buildVisitor's check, so separate scope holders never share state.
 */
public class PhpConditionAlreadyCheckedInspection extends PhpInspection {
  /**
   * Fallback state used by getCompatibleState for null-safe dereference instructions, tried only
   * after NOT_FALSE gives no decision.
   */
  private final static PhpStrictVariableDfaState STRICT_NOT_NULL = new PhpStrictVariableDfaState(PhpDfaBasedTypeState.NOT_NULL);

  /**
   * Composite of strict-true and false, used as the state of a plain boolean variable read;
   * traceBackConcreteBooleanState later tests each half on its own to learn which value is known.
   */
  public static final PhpDfaBasedTypeState STRICT_BOOLEAN_STATE =
    new PhpAmbiguousCompositeTypeState(PhpDfaBaseStateConditionDFAnalyzer.STRICT_ALWAYS_TRUE, PhpDfaBasedTypeState.ALWAYS_FALSE);

  /**
   * isOnTheFly decides whether the introduce-constant and navigate-to-cause quick fixes are added
   * to condition and variable reports.
   */
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // check runs once per scope holder and works only on that holder's control flow.
    return new PhpScopeHolderVisitor() {
      @Override
      protected void check(@NotNull PhpScopeHolder scopeHolder) {
        PhpControlFlow flow = scopeHolder.getControlFlow();
        // Ranges already reported (or marked handled) in this scope holder; later anchors inside
        // one are skipped, and later conditions containing one are skipped.
        Collection<TextRange> checkedRanges = new HashSet<>();

        // Ranges of conditions belonging to true-branch condition instructions; only the
        // short-circuit check uses them, so a right operand that contains such a condition is left
        // to that condition's own instruction.
        final Set<TextRange> conditionsPresentedInControlFlowConditions = StreamEx
          .of(flow.getInstructions())
          .select(PhpConditionInstruction.class)
          .filter(PhpConditionInstruction::getResult)
          .map(PhpConditionInstruction::getCondition)
          .nonNull()
          .map(PsiElement::getTextRange)
          .toSet();

        // Per switch-argument element, how many true-branch case conditions have been checked so
        // far.
        final ObjectIntHashMap<PsiElement> visitedSwitchCases = new ObjectIntHashMap<>();

        PhpControlFlowUtil.processFlow(flow, new PhpInstructionProcessor() {

          @Override
          public boolean processCaseConditionInstruction(@NotNull PhpCaseConditionInstruction instruction) {
            // Only true-result case conditions are checked, and only while the per-switch limit is
            // not reached; the cast lets processConditionInstruction treat the case like any
            // condition instruction.
            if (instruction.getResult() && !processedTooManyCaseConditionsForSwitch(instruction)) {
              return processConditionInstruction((PhpBaseCaseConditionInstructionImpl)instruction);
            }
            return super.processCaseConditionInstruction(instruction);
          }


          // Returns true once 500 case conditions of the same switch argument have been counted,
          // otherwise counts this one; for example the 501st call sees 500 and returns true
          // without incrementing. A case with no switch argument is never limited.
          private boolean processedTooManyCaseConditionsForSwitch(PhpCaseConditionInstruction instruction) {
            PsiElement switchArgument = instruction.getSwitchArgument();
            if (switchArgument == null) {
              return false;
            }

            int visited = visitedSwitchCases.getOrDefault(switchArgument, 0);
            if (visited >= 500) {
              return true;
            }
            visitedSwitchCases.put(switchArgument, visited + 1);
            return false;
          }

          @Override
          public boolean processConditionInstruction(PhpConditionInstruction instruction) {
            // A right operand of a short-circuit expression is checked with searchFromSelf set, so
            // the predecessor search starts at this instruction and getState is asked for the true
            // outcome.
            PsiElement circuitRightOperand = ((PhpConditionInstructionImpl)instruction).getShortCircuitRightOperand();
            if (circuitRightOperand != null) {
              // Checked against both the condition ranges and the reported ranges, unlike the
              // plain condition check below.
              if (checkCondition(instruction, circuitRightOperand, true,
                                 ContainerUtil.union(conditionsPresentedInControlFlowConditions, checkedRanges))) {
                checkedRanges.add(circuitRightOperand.getTextRange());
              }
            }
            PsiElement condition = instruction.getCondition();
            // Only true-result instructions are checked for their own condition; false-result
            // instructions return true here without calling super.
            if (condition != null && instruction.getResult()) {
              if (checkCondition(instruction, condition, false, checkedRanges)) {
                checkedRanges.add(condition.getTextRange());
              }
              return super.processConditionInstruction(instruction);
            }
            return true;
          }
        });
        // Second pass, run after the first so checkedRanges already holds every condition reported
        // above.
        PhpControlFlowUtil.processFlow(flow, new PhpInstructionProcessor() {
          @Override
          public boolean processReturnInstruction(PhpReturnInstruction instruction) {
            PsiElement anchor = instruction.getAnchor();

            // The returned expression is checked as an anchor; a null anchor is ignored by
            // doCheckAnchor.
            doCheckAnchor(instruction, anchor);

            return super.processReturnInstruction(instruction);
          }

          @Override
          public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
            // Each argument of the call is checked as its own anchor.
            for (PsiElement parameter : instruction.getFunctionReference().getParameters()) {
              doCheckAnchor(instruction, parameter);
            }

            return super.processPhpCallInstruction(instruction);
          }

          // Skips null anchors and anchors lying inside a reported range, and checks only anchors
          // for which ConstantValue.fromValue gives something other than UNKNOWN.
          private void doCheckAnchor(PhpInstruction instruction, @Nullable PsiElement anchor) {
            if (anchor == null || ContainerUtil.exists(checkedRanges, range -> range.contains(anchor.getTextRange()))) return;
            ConstantValue value = ConstantValue.fromValue(anchor, true);
            if (value != ConstantValue.UNKNOWN && checkCondition(instruction, anchor, false, checkedRanges)) {
              checkedRanges.add(anchor.getTextRange());
            }
          }

          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            // Only accesses whose anchor is a Variable are checked; anything else, or a variable
            // inside a reported range, is passed over.
            Variable variable = ObjectUtils.tryCast(instruction.getAnchor(), Variable.class);
            if (variable == null || ContainerUtil.exists(checkedRanges, range -> range.contains(variable.getTextRange()))) return true;
            // Variables returned from return-by-reference functions are not reported.
            if (PhpParameterByRefIsNotUsedAsReferenceInspection.isReturnedFromReturnByRefFunction(variable)) return true;
            // Read-write accesses and direct arguments of calls without a static name are skipped.
            if (instruction.getAccess().isReadWrite() || argumentOfDynamicFunction(variable)) return true;

            // A report, or a silent acceptance in doCheckState, marks the variable's range so
            // later passes skip it.
            if (doCheckVariableAccess(instruction, variable)) {
              checkedRanges.add(variable.getTextRange());
            }
            // Non-read accesses return true here without reaching super, after the assignment
            // check above has run.
            if (!instruction.getAccess().isRead()) return true;
            return super.processAccessVariableInstruction(instruction);
          }
        });
      }

      // Tries the assignment in both directions, first with the variable as the checked expression
      // and the assigned value as its source, then with the roles swapped; only when neither
      // reports does a plain boolean read get checked.
      private boolean doCheckVariableAccess(PhpAccessVariableInstruction instruction, @NotNull Variable variable) {
        // The cast is needed because only the implementation exposes the assigned value.
        PsiElement assignedValue = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
        if (assignedValue != null) {
          if (doCheckForAssignment(instruction, variable, assignedValue)) {
            return true;
          }
          if (doCheckForAssignment(instruction, assignedValue, variable)) {
            return true;
          }
        }
        // a plain read of a boolean variable may also have a value already known from earlier checks
        if (!variable.isWriteAccess(true) && variable.getGlobalType().isBoolean()) {
          
          // The composite boolean state is only the query; the concrete value comes from
          // traceBackConcreteBooleanState, which returns null unless exactly one of true or false
          // is implied.
          PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> stateWithInstruction = new PhpVariableDfaStateWithInstruction<>(
            instruction.getVariableName(), STRICT_BOOLEAN_STATE, instruction, PhpStateArgumentInfo.tryCreateInfo(variable, true));
          return doCheckState(instruction, variable, false, stateWithInstruction,
                              (d) -> traceBackConcreteBooleanState(variable, d));
        }
        return false;
      }

      // Reports only when the earlier state covers the assigned value's state, meaning the
      // variable already holds it; an excluding state yields null from the supplier, so nothing is
      // reported.
      private boolean doCheckForAssignment(PhpAccessVariableInstruction instruction,
                                           @NotNull PsiElement variable,
                                           @NotNull PsiElement value) {
        // Null when no argument info or primitive type-check state can be built for the pair,
        // which ends the check.
        PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> stateForAssignment = getStateForAssignment(variable, value, instruction);
        return stateForAssignment != null &&
               doCheckState(instruction, variable, false,
                            stateForAssignment,
                            d -> COMPATIBILITY_TO_VALUE.apply(d) == ConstantValue.TRUE
                                 ? ConstantValue.TRUE
                                 : null);
      }

      // Returns true when the condition was reported or deliberately accepted, and the caller then
      // records its range.
      private boolean checkCondition(PhpInstruction instruction, PsiElement condition, boolean searchFromSelf,
                                     Collection<TextRange> checkedRanges) {
        // A condition that contains a reported range is not reported again, so an outer expression
        // wrapping a reported part stays silent.
        if (checkedRanges.stream().anyMatch(t -> condition.getTextRange().contains(t))) {
          return false;
        }
        // Conditions that may have side effects are never reported, since they cannot be removed
        // without changing behaviour.
        if (PhpSideEffectDetector.canContainSideEffect(condition)) return false;
        // Non-condition instructions count as a true result; getState is also asked for the true
        // outcome whenever searchFromSelf is set.
        boolean result = !(instruction instanceof PhpConditionInstruction) || ((PhpConditionInstruction)instruction).getResult();
        // States are tried in the order getState returns them, and the first one that leads to a
        // report ends the loop.
        for (PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state : getState(instruction, condition, searchFromSelf || result, true)) {
          if (doCheckState(instruction, condition, searchFromSelf, state, COMPATIBILITY_TO_VALUE)) return true;
        }
        return false;
      }

      // Central decision: finds the earlier instruction that fixes the state, turns the
      // compatibility into a ConstantValue through the supplier, filters out cases that must stay
      // silent, and registers the problem.
      private boolean doCheckState(PhpInstruction instruction,
                                   PsiElement condition, boolean searchFromSelf,
                                   PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state,
                                   Function<PhpStateCompatibilityDescriptor, @Nullable ConstantValue> constantValueSupplier) {
        // Nothing can be concluded without a named state that is known.
        if (state == null || StringUtil.isEmpty(state.getVariableName()) || state.getState() == PhpDfaBasedTypeState.UNKNOWN) {
          return false;
        }

        // logical expressions are only checked against composite states
        if (isLogicalExpr(condition) && !(state.getState() instanceof PhpAmbiguousCompositeTypeState)) {
          return false;
        }
        // Null means no earlier instruction on the path decides this state.
        PhpStateCompatibilityDescriptor descriptor = getAlreadyCheckedInstruction(instruction, condition, state, searchFromSelf);
        if (descriptor == null) return false;

        PhpInstruction alreadyCheckedInstruction = descriptor.myInstruction;

        // The earlier instruction's anchor is the cause shown in the message and used by the
        // navigate fix.
        PsiElement alreadyCoveredCondition = alreadyCheckedInstruction.getAnchor();
        // When the earlier anchor is a function, the cause becomes its parameter whose name equals
        // the state's variable name; if no parameter matches, the null check below stops the
        // report.
        if (alreadyCoveredCondition instanceof com.jetbrains.php.lang.psi.elements.Function) {
          alreadyCoveredCondition = findParameterByName((com.jetbrains.php.lang.psi.elements.Function)alreadyCoveredCondition,
                                                        state.getVariableName());
        }
        boolean prevInstructionIsCondition = alreadyCheckedInstruction instanceof PhpConditionInstruction;
        // The earlier branch result goes into the message; non-condition instructions count as
        // true.
        boolean result = !prevInstructionIsCondition || ((PhpConditionInstruction)alreadyCheckedInstruction).getResult();
        if (alreadyCoveredCondition == null) {
          return false;
        }
        // The supplier may return null, for example for an excluded assignment state or an
        // undecided boolean read, and then nothing is reported.
        ConstantValue value = constantValueSupplier.apply(descriptor);
        if (value == null) return false;

        // Null-safe dereferences use their own message and quick fix; true is returned even when
        // handleNullSafeDeref registers nothing, so the range is still marked.
        if (instruction instanceof PhpNullSafeDerefConditionInstructionImpl) {
          handleNullSafeDeref(instruction.getAnchor(), alreadyCoveredCondition.getText(), value, prevInstructionIsCondition, result);
          return true;
        }

        // An always-true case condition is accepted silently when a default branch exists or when
        // it is the last condition of the last match arm.
        if (instruction instanceof PhpCaseConditionInstruction && value == ConstantValue.TRUE) {
          PsiElement anchor = instruction.getAnchor();
          

          if (isDefaultCaseExists(anchor)) {
            return true;
          }
          
          if (instruction instanceof PhpMatchArmConditionInstruction && isLastConditionInMatch(anchor)) {
            return true;
          }
        }

        // removing the condition could change the result or the evaluation of the enclosing logical expression
        if (isLogicalExpressionSemanticMayChangeAfterRemoval(condition, value)) return true;

        // An always-true part of an assert argument is not reported.
        if (value == ConstantValue.TRUE && isLogicalPartOfAssertion(condition)) return true;
        // The message argument is 1 for an always-true value and 0 for an always-false one.
        int choice = value == ConstantValue.TRUE ? 1 : 0;
        // Variable-access instructions get variable-specific messages and then return true whether
        // or not a report was made.
        if (instruction instanceof PhpAccessVariableInstructionImpl) {
          if (((PhpAccessVariableInstructionImpl)instruction).getAssignedValue() != null &&
              condition.getParent() instanceof AssignmentExpression) {
            // Registered on the whole assignment expression, and the navigate fix is added even
            // when not on the fly.
            holder.registerProblem(condition.getParent(), PhpBundle.message("inspection.message.variable.already.equal.to.assigned.value"),
                                   createNavigateToCauseFix(alreadyCoveredCondition));
          }
          else {
            // Reports that the variable always has value 0 or 1, using the variable-specific
            // fixes.
            holder.registerProblem(condition, PhpBundle.message("variable.always.have.value.0", choice),
                                   getFixes((Variable)condition, value, isOnTheFly));
          }
          return true;
        }
        // resultInt is the earlier branch's outcome, shown so the message can say which branch
        // fixed the value.
        int resultInt = result ? 1 : 0;
        // Condition causes use the message that includes the earlier branch result; other causes
        // use the evaluated variant.
        @Nls String message = prevInstructionIsCondition ? PhpBundle.message("inspection.message.always.true.because", choice,
                                                                             alreadyCoveredCondition.getText(),
                                                                             resultInt)
                                                                   : PhpBundle.message("inspection.message.always.true.because.evaluated",
                                                                                       choice, alreadyCoveredCondition.getText());
        holder.registerProblem(condition, message,
                               getFixes(condition, alreadyCoveredCondition, isOnTheFly, value));
        return true;
      }

      // Reports the null-safe operator as unnecessary only when the value is true; a false value
      // or a missing dereferenced expression registers nothing.
      private void handleNullSafeDeref(@Nullable PsiElement classReference,
                                       String alreadyCoveredCondition,
                                       ConstantValue value,
                                       boolean prevInstructionIsCondition,
                                       boolean prevInstructionResult) {
        int choice = value == ConstantValue.TRUE ? 1 : 0;
        if (classReference == null) return;

        @Nls String message = prevInstructionIsCondition ? PhpBundle.message("inspection.nullsafe.deref.unnecessary.because",
                                                                                choice,
                                                                                alreadyCoveredCondition,
                                                                                prevInstructionResult ? 1 : 0)
                                                               : PhpBundle.message(
                                                                 "inspection.nullsafe.deref.unnecessary.because.evaluated",
                                                                 choice, alreadyCoveredCondition);
        
        // The element after the dereferenced expression, skipping whitespace, is highlighted as
        // unused and offered for deletion.
        if (value == ConstantValue.TRUE) {
          PsiElement opQuest = PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true);
          if (opQuest == null) return;
          holder
            .registerProblem(opQuest, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, new PhpDeleteElementQuickFix(opQuest));
        }
      }

      // Tries three predecessor searches in a fixed order and returns the first decision: without
      // stopping on negations, then stopping on negations, then bounded by a for loop's repeated
      // expressions. The last search is accepted only when it finds the state excluded.
      private @Nullable PhpStateCompatibilityDescriptor getAlreadyCheckedInstruction(@NotNull PhpInstruction instruction,
                                                                                     PsiElement condition,
                                                                                     PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                                                     boolean searchFromSelf) {
        {
          // Each search builds a fresh processor, because the processor accumulates the found
          // state and skipped states while walking predecessors.
          Pair<PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState>, MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState>>
            previousStateFromDFA = getStateFromPreviousDFA(instruction, searchFromSelf, createPreviousProcessor(condition, currentState, false));
          PhpStateCompatibilityDescriptor compatibleStateFromPreviousDFA =
            getCompatibleState(instruction, condition, currentState, previousStateFromDFA.first, previousStateFromDFA.second);
          if (compatibleStateFromPreviousDFA != null) return compatibleStateFromPreviousDFA;
          var previousStateFromDfaStopOnNegations =
            getStateFromPreviousDFA(instruction, searchFromSelf, createPreviousProcessor(condition, currentState, true));
          PhpStateCompatibilityDescriptor compatibleStateFromDfaStopOnNegations =
            getCompatibleState(instruction, condition, currentState, previousStateFromDfaStopOnNegations.first, previousStateFromDfaStopOnNegations.second);
          if (compatibleStateFromDfaStopOnNegations != null) return compatibleStateFromDfaStopOnNegations;

          var previousStateFromForInitialExpressions =
            getStateFromPreviousDFA(instruction, searchFromSelf, createForConditionalPreviousProcessor(condition, currentState));

          PhpStateCompatibilityDescriptor compatibleStateFromForInitialExpressions =
            getCompatibleState(instruction, condition, currentState, previousStateFromForInitialExpressions.first,
                               previousStateFromForInitialExpressions.second);
          // From the for-loop search only an excluded (false) result is used; a covered result
          // falls through to null.
          if (compatibleStateFromForInitialExpressions != null && !compatibleStateFromForInitialExpressions.myCompatibilityResult)
            return compatibleStateFromForInitialExpressions;
        }
        return null;
      }

      // Walks the predecessors of the instruction with the given processor and returns the
      // earliest matching state together with the states skipped on the way; a null processor
      // gives two nulls, which getCompatibleState treats as no decision.
      private @NotNull Pair<PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState>, MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState>>
      getStateFromPreviousDFA(@NotNull PhpInstruction instruction, boolean searchFromSelf, @Nullable PhpPreviousDfaAnalyzerProcessor dfaStateProcessor) {
        if (dfaStateProcessor == null) {
          return Pair.create(null, null);
        }
        // searchFromSelf is forwarded as processPredecessors' start flag, deciding whether the
        // instruction itself takes part in the walk.
        PhpControlFlowUtil.processPredecessors(instruction, searchFromSelf, dfaStateProcessor);
        PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state = dfaStateProcessor.getState();

        MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> states = dfaStateProcessor.getSkippedStates();
        return Pair.create(state, states);
      }

      private @Nullable PhpPreviousDfaAnalyzerProcessor createPreviousProcessor(PsiElement condition,
                                                                                PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                                                boolean stopOnNegations) {
        // The condition's own range bounds the search, and the analysis is global.
        return createPreviousAnalyzer(condition, currentState, stopOnNegations,
                                      condition.getTextRange(), true);
      }

      // Applies only when the condition is one of a for statement's conditional expressions; the
      // stop-on-negations search then halts at the loop's last repeated expression instruction.
      // Returns null when any step is missing: no processor, scope holder, loop host instruction
      // or repeated expression.
      private PhpPreviousDfaAnalyzerProcessor createForConditionalPreviousProcessor(PsiElement condition,
                                                                                    PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState) {
        For forStatement = ObjectUtils.tryCast(condition.getParent(), For.class);
        if (forStatement != null && ArrayUtil.indexOf(forStatement.getConditionalExpressions(), condition) >= 0) {
          var processor = createPreviousProcessor(condition, currentState, true);
          if (processor == null) return null;
          PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(forStatement);
          PhpForLoopHostInstructionImpl instruction =
            scopeHolder != null
            ? scopeHolder.getControlFlow().getInstruction(forStatement, PhpForLoopHostInstructionImpl.class)
            : null;
          final PhpInstructionImpl lastRepeatedExpression = instruction != null
          ? instruction.getLastRepeatedExpression()
          : null;
          if (lastRepeatedExpression == null) return null;
          // Stopping here keeps the search to the path from the loop's repeated expressions back
          // to the condition.
          processor.setInstructionToStop(lastRepeatedExpression);
          return processor;
        }
        return null;
      }
    };
  }

  /**
   * True when the condition, climbing through parentheses and logical binary operators, is the
   * first argument of a plain call named assert; for $a in assert($a && $b) the climb stops at $a
   * && $b, which must be that call's parameter 0.
   */
  public static boolean isLogicalPartOfAssertion(PsiElement condition) {
    PsiElement argument = condition;
    PsiElement parent;
    while (isLogicalPartOfArgument(parent = argument.getParent())) {
      argument = parent;
    }
    // The nearest enclosing call is used; method calls never count, even one named assert.
    FunctionReference functionCall = PhpPsiUtil.getParentByCondition(argument, FunctionReference.class::isInstance);
    if (functionCall == null) return false;
    if (functionCall instanceof MethodReference) {
      return false;
    }

    // The climbed expression must be the call's first argument itself, not something nested deeper
    // in it.
    if (functionCall.getParameter(0) != argument) return false;
    return PhpLangUtil.equalsFunctionNames(functionCall.getName(), "assert");
  }

  /**
   * True for a parenthesized expression or a binary expression whose operator is in the
   * logical-operator token set.
   */
  private static boolean isLogicalPartOfArgument(PsiElement parent) {
    return parent instanceof ParenthesizedExpression || (parent instanceof BinaryExpression &&
                                                         PhpTokenTypes.tsLOGICAL_OPS.contains(((BinaryExpression)parent).getOperationType()));
  }

  /**
   * Builds the state the variable would have after taking the assigned value: argument info gives
   * the name, a proxy state lets an analyzer be created, and the analyzer's primitive type-check
   * state of the value is copied into the proxy. Returns null when no info, processor or state can
   * be found.
   */
  private static @Nullable PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> getStateForAssignment(@NotNull PsiElement variable,
                                                                                                          @NotNull PsiElement assignedValue,
                                                                                                          PhpInstruction instruction) {
    PhpStateArgumentInfo variableInfo = PhpStateArgumentInfo.tryCreateInfo(variable, true);
    if (variableInfo == null) return null;
    PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> proxyState = new PhpVariableDfaStateWithInstruction<>
      (variableInfo.getArgumentName(),
       new PhpDfaBasedTypeState("dummy"), instruction,
       variableInfo);
    PhpPreviousDfaAnalyzerProcessor
      processor = createPreviousAnalyzer(variable, proxyState, false, variable.getTextRange(), true);
    if (processor != null) {
      PhpPreviousDfaBaseStateConditionDFAnalyzer analyzer = processor.createAnalyzer();
      // Integer range states are switched off, so only primitive type checks are derived from the
      // assigned value.
      analyzer.setTryToCreateIntRangeState(false);

      PhpDfaBasedTypeState primitiveTypeCheckState = analyzer.getPrimitiveTypeCheckState(assignedValue, false, true);
      if (primitiveTypeCheckState != null) {
        return proxyState.copy(primitiveTypeCheckState);
      }
    }
    return null;
  }

  /**
   * True only when the anchor is the final condition of the final arm of the enclosing match
   * expression; a match with no arms gives false.
   */
  private static boolean isLastConditionInMatch(PsiElement anchor) {

    PhpMatchExpression matchExpression = PhpPsiUtil.getParentByCondition(anchor, PhpMatchExpression.class::isInstance);
    if (matchExpression != null) {
      PhpMatchArm lastArm = ContainerUtil.getLastItem(matchExpression.getMatchArms());
      return lastArm != null && ContainerUtil.getLastItem(lastArm.getConditions()) == anchor;
    }
    return false;
  }

  private static boolean argumentOfDynamicFunction(Variable variable) {
    // the variable is an argument of a call that has no static function name
    FunctionReference functionCall = PhpPsiUtil.getParentByCondition(variable, FunctionReference.class::isInstance);
    // Only a direct argument counts; a variable nested deeper inside an argument expression does
    // not match.
    if (functionCall != null && StringUtil.isEmpty(functionCall.getName())) {
      return ArrayUtil.contains(variable, functionCall.getParameters());
    }
    return false;
  }


  /**
   * Returns true when dropping a constant operand could alter a logical expression: either a
   * short-circuit would stop suppressing a side effect in the right operand, or the expression's
   * value is used as a non-boolean. Conditions whose parent is not a logical binary expression
   * return false.
   */
  private static boolean isLogicalExpressionSemanticMayChangeAfterRemoval(PsiElement condition, ConstantValue value) {
    PsiElement parent = condition.getParent();
    if (!(parent instanceof BinaryExpression) || !isLogicalExpr(parent)) return false;
    PsiElement left = ((BinaryExpression)parent).getLeftOperand();
    PsiElement right = ((BinaryExpression)parent).getRightOperand();
    if (left == condition) {
      IElementType operationType = ((BinaryExpression)parent).getOperationType();
      // AND with a false left operand, or OR with a true left operand, never evaluates the right
      // operand.
      if ((operationType == PhpTokenTypes.opAND && value == ConstantValue.FALSE ||
          operationType == PhpTokenTypes.opOR && value == ConstantValue.TRUE)) {
        // the right operand is short-circuited here, so its side effects would start running after removal
        if (PhpSideEffectDetector.canContainSideEffect(right)) return true;
      }
    }
    // A logical expression used as a value always yields a bool, so if the other operand is not
    // boolean, removing this operand would leave that operand's non-boolean value as the result.
    if (!PhpBooleanUsageVisitor.isInBooleanUsageContext(parent) &&
        !new PhpType().add(left == condition ? right : left).global(condition.getProject()).isBoolean()) {
      return true;
    }
    return false;
  }

  /**
   * Checks the nearest enclosing switch first; when it lacks a default case, the nearest enclosing
   * match expression is checked for a default arm.
   */
  private static boolean isDefaultCaseExists(@Nullable PsiElement anchor) {
    PhpSwitch phpSwitch = PhpPsiUtil.getParentByCondition(anchor, PhpSwitch.INSTANCEOF);

    if (phpSwitch != null && phpSwitch.getDefaultCase() != null) {
      return true;
    }
    PhpMatchExpression phpMatchExpression = PhpPsiUtil.getParentByCondition(anchor, PhpMatchExpression.class::isInstance);
    return phpMatchExpression != null && phpMatchExpression.getDefaultMatchArm() != null;
  }


  private static @Nullable ConstantValue
  traceBackConcreteBooleanState(Variable variable, PhpStateCompatibilityDescriptor descriptor) {
    // the value is known only when exactly one of the true and false states is compatible
    boolean trueCompatible = isCompatible(variable, descriptor, PhpDfaBaseStateConditionDFAnalyzer.STRICT_ALWAYS_TRUE);
    // For example, an earlier strictly true state is compatible with STRICT_ALWAYS_TRUE in the
    // same way as with the composite but not with ALWAYS_FALSE, giving TRUE; when both or neither
    // match, the value stays unknown and null is returned.
    boolean falseCompatible = isCompatible(variable, descriptor, PhpDfaBasedTypeState.ALWAYS_FALSE);
    if (trueCompatible != falseCompatible) {
      return trueCompatible ? ConstantValue.TRUE : ConstantValue.FALSE;
    }
    return null;
  }

  /**
   * True when the earlier state relates to the given single state, checked with no skipped states,
   * exactly as it related to the queried state, covered versus excluded; an undecided result
   * counts as false.
   */
  private static boolean isCompatible(Variable variable,
                                      PhpStateCompatibilityDescriptor descriptor,
                                      PhpDfaBasedTypeState state) {
    Boolean compatibleState = isCompatibleState(variable, descriptor.myPreviousCompatibleState, state, MultiMap.empty());
    return compatibleState != null && compatibleState == descriptor.myCompatibilityResult;
  }

  /**
   * Delegates to createAnalyzer using the state's variable name, text and argument info.
   */
  public static @Nullable PhpPreviousDfaAnalyzerProcessor createPreviousAnalyzer(@NotNull PsiElement condition,
                                                                                 PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                                                 boolean stopOnNegations,
                                                                                 TextRange outerTextRange,
                                                                                 boolean global) {
    return createAnalyzer(condition.getProject(), currentState.getVariableName().toString(), stopOnNegations, outerTextRange,
                          condition, currentState, currentState.getInfo(), global);
  }

  /**
   * Picks the predecessor processor for the state's kind in a fixed order: function argument info,
   * type-cast info, then constant, field or array names, and finally a plain variable processor
   * bound to the condition's scope holder. The first match wins, so a name accepted by several
   * kinds is handled by the earliest one.
   */
  public static @Nullable PhpPreviousDfaAnalyzerProcessor createAnalyzer(@NotNull Project project,
                                                                         String stateVariableName,
                                                                         boolean stopOnNegations,
                                                                         TextRange outerTextRange,
                                                                         PsiElement condition,
                                                                         PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                                         PhpStateArgumentInfo info,
                                                                         boolean global) {
    if (info instanceof PhpFunctionStateArgumentInfo) {
      // The function processor also gets the matching call inside the condition, which may be
      // null.
      return new PhpPreviousFunctionDfaAnalyzerProcessor
        (project, stateVariableName, stopOnNegations, outerTextRange,
         (PhpFunctionStateArgumentInfo)info, currentState, global,
         findSameFunctionCall(condition, (PhpFunctionStateArgumentInfo)info));
    }

    if (info instanceof PhpTypeCastArgumentInfo) {
      return new PhpPreviousTypeCastDfaAnalyzerProcessor
        (project, stateVariableName, stopOnNegations, outerTextRange, (PhpTypeCastArgumentInfo)info, currentState, global);
    }

    if (PhpPreviousConstantDfaAnalyzerProcessor.applicable(stateVariableName)) {
      return PhpPreviousConstantDfaAnalyzerProcessor.createFromVariableName(project, stateVariableName, condition, stopOnNegations, outerTextRange, currentState, global);
    }

    if (PhpPreviousFieldDfaAnalyzerProcessor.applicable(stateVariableName)) {
      return PhpPreviousFieldDfaAnalyzerProcessor.createFromVariableName(project, stateVariableName, condition, stopOnNegations, outerTextRange, currentState, global);
    }

    if (PhpPreviousArrayDfaAnalyzerProcessor.applicable(stateVariableName)) {
      return PhpPreviousArrayDfaAnalyzerProcessor.createFromVariableName(project, stateVariableName, condition, stopOnNegations, outerTextRange, currentState, global);
    }
    return new PhpPreviousVariableDfaAnalyzerProcessor(project, stateVariableName,
                                                       stopOnNegations, outerTextRange, currentState, true, global,
                                                       PhpPsiUtil.getScopeHolder(condition));
  }

  /**
   * Returns the first call within the condition, the condition itself included, whose signature
   * equals the info's signature, or null.
   */
  private static @Nullable FunctionReference findSameFunctionCall(PsiElement condition,
                                                                  PhpFunctionStateArgumentInfo info) {
    return ContainerUtil.find(PhpPsiUtil.findChildrenNonStrict(condition, FunctionReference.class),
                              call -> call.getSignature().equals(info.getSignature()));
  }

  /**
   * Runs every initial-state analyzer on the condition for the given branch result and collects
   * each non-null state that is not UNKNOWN; an empty result means nothing to check. When global
   * is false each analyzer is switched to non-global mode first.
   */
  public static @NotNull Collection<PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState>> getState(PhpInstruction conditionInstruction,
                                                                                                      PsiElement condition,
                                                                                                      boolean result,
                                                                                                      boolean global) {
    Collection<PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState>> res = new ArrayList<>();
    // The analyzer list is freshly built here, because each analyzer keeps the state it found.
    for (PhpInitialDfaBasedTypeStateAnalyzer<?> processor : createProcessorsToFindInitialState()) {
      if (!global) {
        processor.setNonGlobal();
      }
      processor.processCondition(conditionInstruction, condition, result);
      PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state = processor.getState();
      if (state != null && state.getState() != PhpDfaBasedTypeState.UNKNOWN) {
        res.add(state);
      }
    }
    return res;
  }

  /**
   * Offers the always-true inspection's fix when one applies to the value, and the
   * introduce-constant fix only on the fly.
   */
  private static LocalQuickFix[] getFixes(Variable variable, ConstantValue constantValue, boolean isOnTheFly) {
    Collection<LocalQuickFix> fixes = new ArrayList<>();
    ContainerUtil.addIfNotNull(fixes, PhpInstanceofIsAlwaysTrueInspection.getFix(constantValue, variable));
    if (isOnTheFly) {
      fixes.add(new PhpExpressionAlwaysConstantEvaluator.PhpIntroduceConstantQuickFix(constantValue));
    }
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  /**
   * Twelve analyzers: six kinds read in normal operand order, followed by the same six with binary
   * operands reversed; this order decides which state checkCondition tries first.
   */
  public static @NotNull List<PhpInitialDfaBasedTypeStateAnalyzer<?>> createProcessorsToFindInitialState() {
    return ContainerUtil.concat(getProcessors(false), getProcessors(true));
  }

  private static List<PhpInitialDfaBasedTypeStateAnalyzer<?>> getProcessors(boolean reverseBinaryExpression) {
    return Arrays.asList(
      new PhpDfaBasedVariableAnalyzerProcessor(reverseBinaryExpression),
      new PhpDfaBasedFieldAnalyzerProcessor(reverseBinaryExpression),
      new PhpDfaBasedConstantAnalyzerProcessor(reverseBinaryExpression),
      new PhpDfaBasedArrayAnalyzerProcessor(reverseBinaryExpression),
      new PhpDfaBasedFunctionAnalyzerProcessor(reverseBinaryExpression),
      new PhpDfaBasedTypeCastAnalyzerProcessor(reverseBinaryExpression));
  }

  /**
   * Returns the first parameter whose name matches under PHP parameter-name comparison, or null.
   */
  public static @Nullable Parameter findParameterByName(com.jetbrains.php.lang.psi.elements.Function function, CharSequence name) {
    return ContainerUtil.find(function.getParameters(),
                              param -> PhpLangUtil.equalsParameterNames(param.getName(), name));
  }

  /**
   * True for a unary expression whose operator is the silence token.
   */
  public static boolean isSilenceOperator(PsiElement element) {
    return element instanceof UnaryExpression &&
           PhpPsiUtil.isOfType(((UnaryExpression)element).getOperation(), PhpTokenTypes.opSILENCE);
  }

  /**
   * Result of a successful compatibility check: the earlier instruction that fixes the value,
   * whether its state covers (true) or excludes (false) the queried state, and that earlier state
   * for later re-testing.
   */
  private static class PhpStateCompatibilityDescriptor {
    private final PhpInstruction myInstruction;
    private final boolean myCompatibilityResult;
    private final PhpDfaBasedTypeState myPreviousCompatibleState;

    private PhpStateCompatibilityDescriptor
      (final PhpInstruction instruction,
       final boolean compatibilityResult,
       PhpDfaBasedTypeState previousCompatibleState) {
      myInstruction = instruction;
      myCompatibilityResult = compatibilityResult;
      myPreviousCompatibleState = previousCompatibleState;
    }
  }

  /**
   * Covered maps to TRUE and excluded to FALSE; it never returns null.
   */
  private static final Function<PhpStateCompatibilityDescriptor, ConstantValue> COMPATIBILITY_TO_VALUE =
    d -> d.myCompatibilityResult ? ConstantValue.TRUE : ConstantValue.FALSE;

  /**
   * Returns null when there is no earlier state, when it is UNKNOWN or AMBIGUOUS, or when coverage
   * stays undecided.
   */
  private static @Nullable PhpStateCompatibilityDescriptor
  getCompatibleState(@NotNull PhpInstruction instruction,
                     PsiElement condition,
                     PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                     PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> previousState,
                     MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    if (previousState == null) {
      return null;
    }
    PhpDfaBasedTypeState previousDfaState = previousState.getState();
    if (previousDfaState.is(PhpDfaBasedTypeState.UNKNOWN) || previousDfaState.is(PhpDfaBasedTypeState.AMBIGUOUS)) {
      return null;
    }
    Boolean compatibleState = isCompatibleState(condition, previousDfaState, currentState.getState(), skippedStates);
    // For variable accesses only a covering earlier state is kept; an excluded one gives null.
    if (instruction instanceof PhpAccessVariableInstruction && compatibleState == Boolean.FALSE) {
      return null;
    }
    // For null-safe dereferences an undecided result is retried against NOT_FALSE and then
    // STRICT_NOT_NULL, taking the first decision.
    if (compatibleState == null &&
        currentState.getInstruction() instanceof PhpNullSafeDerefConditionInstructionImpl) {
      compatibleState = ObjectUtils.chooseNotNull(isCompatibleState(condition,
                                                                             previousDfaState,
                                                                             PhpDfaBasedTypeState.NOT_FALSE, skippedStates),
                                                           isCompatibleState(condition, previousDfaState,
                                                                             STRICT_NOT_NULL, skippedStates));
    }
    return compatibleState != null ? new PhpStateCompatibilityDescriptor(previousState.getInstruction(), compatibleState,
                                                                         previousDfaState) : null;
  }

  /**
   * Exclusion is tested before coverage, so a state that is both excluded and covered counts as
   * FALSE; null means undecided.
   */
  private static @Nullable Boolean isCompatibleState(PsiElement condition,
                                                     PhpDfaBasedTypeState previousDfaState,
                                                     PhpDfaBasedTypeState state,
                                                     MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    if (previousDfaState.excludedBy(condition.getProject(), state, true, skippedStates)) return Boolean.FALSE;
    if (previousDfaState.coveredBy(condition.getProject(), state, true, skippedStates)) return Boolean.TRUE;
    return null;
  }

  /**
   * Writes, write-references and unsets always modify; read-references count as modifying only in
   * global mode.
   */
  public static boolean isModifyingAccess(PhpAccessInstruction.Access access, boolean global) {
    return access.isWrite() || access.isWriteRef() || access.isUnset() || (global && access.isReadRef());
  }

  private static boolean isLogicalExpr(PsiElement condition) {
    // Parentheses are stripped first, so (($a && $b)) counts as logical.
    condition = PhpPsiUtil.unparenthesize(condition);
    return condition instanceof BinaryExpression &&
           PhpTokenTypes.tsLOGICAL_OPS.contains(((BinaryExpression)condition).getOperationType());
  }


  /**
   * Offers the always-true inspection's fix when one applies, plus a navigate-to-cause fix only on
   * the fly.
   */
  private static LocalQuickFix @NotNull [] getFixes(PsiElement redundantCondition,
                                                    PsiElement conditionToNavigate,
                                                    boolean isOnTheFly,
                                                    ConstantValue constantValue) {
    Collection<LocalQuickFix> fixes = new ArrayList<>();
    ContainerUtil.addIfNotNull(fixes, PhpInstanceofIsAlwaysTrueInspection.getFix(constantValue, redundantCondition));
    if (isOnTheFly) {
      fixes.add(createNavigateToCauseFix(conditionToNavigate));
    }
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  /**
   * Builds the quick fix that navigates to the earlier condition making this one constant.
   */
  private static @NotNull PhpNavigateToElementQuickFix createNavigateToCauseFix(PsiElement conditionToNavigate) {
    return new PhpNavigateToElementQuickFix(conditionToNavigate, PhpBundle.message("intention.family.name.navigate.to.cause"),
                                            PhpBundle.message("hint.evaluation.makes.subsequent.condition.always.true"));
  }
}
