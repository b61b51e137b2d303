/*
 * Tracks data-flow type states for PHP variables. The processor builds an analyzer from its
 * variable name and its global, negation and operand-reversal flags. That analyzer processes only
 * Variable elements whose name matches the bound one.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.variable;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpInitialDfaBasedTypeStateAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDfaBasedVariableAnalyzerProcessor extends PhpInitialDfaBasedTypeStateAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> {

    public PhpDfaBasedVariableAnalyzerProcessor(boolean reverseBinaryExpressions) {
        super(reverseBinaryExpressions);
    }

    @NotNull
    @Override
    protected PhpDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations) {
        // myVariableName may be null, and in that case the analyzer accepts every variable.
        return new PhpVariableDfaBaseStateConditionDFAnalyzer(myVariableName, myGlobal, stopOnNegations, myReverseBinaryExpression);
    }

    public static final class PhpVariableDfaBaseStateConditionDFAnalyzer extends PhpPreviousDfaBaseStateConditionDFAnalyzer {
        @Nullable
        private final CharSequence myVariableName;

        public PhpVariableDfaBaseStateConditionDFAnalyzer(@Nullable CharSequence variableName, boolean global, boolean stopOnNegations, boolean reverseBinaryExpression) {
            super(global, stopOnNegations, reverseBinaryExpression);
            myVariableName = variableName;
        }

        @Override
        protected boolean needToProcessElement(PsiElement elementToProcess) {
            // Names are matched through PhpLangUtil.equalsVariableNames rather than plain
            // equality. A null bound name accepts any Variable, and elements that are not
            // variables are never processed.
            return elementToProcess instanceof Variable && (myVariableName == null || PhpLangUtil.equalsVariableNames(
                    ((Variable)elementToProcess).getName(), myVariableName));
        }

    }

}
