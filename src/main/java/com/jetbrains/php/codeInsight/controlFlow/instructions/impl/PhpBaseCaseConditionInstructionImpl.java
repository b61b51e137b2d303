/*
 * Condition instruction for one switch case. The case expression is the anchor held by the parent
 * condition instruction, and the switch subject is kept separately. Processors therefore see the
 * comparison switch == case together with the branch result.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCaseConditionInstruction;

import org.jetbrains.annotations.NotNull;

public class PhpBaseCaseConditionInstructionImpl extends PhpConditionInstructionImpl implements PhpCaseConditionInstruction, PhpInstructionWithInversedEx {

    protected final PsiElement mySwitchArgument;

    public PhpBaseCaseConditionInstructionImpl(PsiElement caseArgument, PsiElement switchArgument, boolean result) {
        super(caseArgument, result);
        mySwitchArgument = switchArgument;
    }

    @Override
    public PsiElement getCaseArgument() {
        return getAnchor();
    }

    @Override
    public PsiElement getSwitchArgument() {
        return mySwitchArgument;
    }

    @Override
    public String toString() {
        // Either side may be null, so each is printed as "null" instead of being dereferenced.
        // getName lets subclasses replace the CASE label.
        return baseToString() + " " + getName() + " CONDITION (" + getResult() + ", " + (mySwitchArgument != null ? mySwitchArgument.getText() : "null") + " == " + (getAnchor() != null ? getAnchor().getText() : "null") + ")";
    }

    @NotNull
    protected String getName() {
        return "CASE";
    }

    @Override
    public boolean process(@NotNull PhpInstructionProcessor processor) {
        return processor.processCaseConditionInstruction(this);
    }

    @Override
    public boolean isUnreachable() {
        return false;
    }
}
