/*
 * Tracks data-flow type states for function-call results, so that a condition on a call can narrow
 * what later matching calls are known to hold. The processor builds an analyzer bound to its
 * anchor, cast to a function reference, which is null when the anchor is not one. That analyzer
 * processes only function calls whose argument info has the same argument name as the anchor's. It
 * wraps each tracked state together with that info. In global mode, it turns loose equality into
 * strict identity for functions with one concrete declared type before the inherited guard logic
 * runs.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.function;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpInitialDfaBasedTypeStateAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpVariableDfaStateWithInfo;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpDfaBasedFunctionAnalyzerProcessor extends PhpInitialDfaBasedTypeStateAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> {
    public PhpDfaBasedFunctionAnalyzerProcessor(boolean reverseBinaryExpression) {
        super(reverseBinaryExpression);
    }

    @Override
    @NotNull
    protected PhpConditionDFAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> createAnalyzer(boolean stopOnNegations) {
        // The anchor is cast rather than required, so a non-function anchor gives a null
        // reference; the guard computation below then falls back to the guard's left operand.
        return new PhpFunctionDfaBaseStateConditionDFAnalyzer(ObjectUtils.tryCast(myAnchor, FunctionReference.class), stopOnNegations,
                                                              myReverseBinaryExpression, myGlobal);
    }

    @NotNull
    @Override
    protected PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> getEmpty() {
        // Returns the shared empty constant rather than a new state, so it carries no argument
        // info.
        return PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState.EMPTY;
    }

    public static final class PhpFunctionDfaBaseStateConditionDFAnalyzer
                                                                extends PhpPreviousDfaBaseStateConditionDFAnalyzer {
        private final FunctionReference myFunctionReference;

        public PhpFunctionDfaBaseStateConditionDFAnalyzer(FunctionReference functionReference, boolean stopOnNegations,
                                                          boolean reverseBinaryExpression, boolean global) {
            super(global, stopOnNegations, reverseBinaryExpression);
            myFunctionReference = functionReference;
        }

        @Override
        @NotNull
        public PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState createState(PsiElement element, PhpDfaBasedTypeState state) {
            // An element without argument info becomes the unknown state rather than a tracked
            // one. A tracked state is keyed by the argument name from its info, which is also the
            // value sameElements compares.
            final PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(element, myGlobal);
            return info != null ? new PhpFunctionDfaState(info.getArgumentName(), state, info) : createUnknownState();
        }


        @Override
        protected boolean needToProcessElement(PsiElement elementToProcess) {
            return sameElements(myFunctionReference, elementToProcess, myGlobal);
        }

        @Override
        protected PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState computeStateFromConditionalGuard(PsiElement left, PsiElement right, IElementType operationType, boolean result) {
            // With no bound reference, the left operand is used if it is a function call;
            // otherwise the operator is left as it is.
            final FunctionReference functionReference = myFunctionReference != null ? myFunctionReference : ObjectUtils.tryCast(left, FunctionReference.class);
            if (myGlobal && functionReference != null &&
                    (operationType == PhpTokenTypes.opEQUAL || operationType == PhpTokenTypes.opNOT_EQUAL)) {
                // The rewrite needs every strict resolve target to have exactly one declared type
                // that is not mixed. An empty resolve result leaves the loose operator unchanged.
                final Collection<Function> functions = functionReference.multiResolveStrict(Function.class);
                // functions with a single, non-mixed declared type: loose comparison behaves like strict one
                if (!functions.isEmpty() && ContainerUtil.all(functions,
                                                              f -> f.getDeclaredType().size() == 1 && !f.getDeclaredType().equals(PhpType.MIXED))) {
                    // Example: if every target declares only int, f() == 0 is analyzed as f() ===
                    // 0 and f() != 0 as f() !== 0, while the result flag passes through unchanged.
                    operationType = operationType == PhpTokenTypes.opEQUAL ? PhpTokenTypes.opIDENTICAL : PhpTokenTypes.opNOT_IDENTICAL;
                }
            }
            return super.computeStateFromConditionalGuard(left, right, operationType, result);
        }
    }


    /**
     * Matches a candidate against the anchor by argument name. A candidate or an anchor without
     * argument info never matches.
     */
    private static boolean sameElements(FunctionReference myReference, PsiElement elementToProcess, boolean global) {
        // Any other element is rejected at once. The anchor's info is rebuilt on every call rather
        // than kept.
        if (elementToProcess instanceof FunctionReference) {
            final PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(elementToProcess, global);
            final PhpStateArgumentInfo myInfo = PhpStateArgumentInfo.tryCreateInfo(myReference, global);
            return info != null && myInfo != null && info.getArgumentName().equals(myInfo.getArgumentName());
        }
        return false;
    }

    /**
     * Keeps the argument info next to the inherited name and type state and exposes it through
     * getInfo.
     */
    public static class PhpFunctionDfaState extends PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState implements PhpVariableDfaStateWithInfo {
        private final PhpStateArgumentInfo myInfo;

        public PhpFunctionDfaState(CharSequence variableName, PhpDfaBasedTypeState state, PhpStateArgumentInfo info) {
            super(variableName, state);
            myInfo = info;
        }

        @Override
        public PhpStateArgumentInfo getInfo() {
            return myInfo;
        }

        @Override
        public PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> copy(PhpDfaBasedTypeState state) {
            // Only the type state is replaced: the name and info carry over, so the copy stays a
            // function state with the same info.
            return new PhpFunctionDfaState(getVariableName(), state, myInfo);
        }
    }
}
