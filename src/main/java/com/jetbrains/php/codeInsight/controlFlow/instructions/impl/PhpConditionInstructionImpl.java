/*
 * Branch instruction recording that a condition expression took a fixed result on the path it
 * starts, with the condition as anchor. It can be linked to an inverse instruction and to the
 * right operand of a short-circuit expression, and both links are set after construction.
 * isUnreachable flags branches whose result contradicts a literal condition.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConditionInstructionImpl extends PhpLinearInstructionImpl implements PhpConditionInstruction, PhpInstructionWithInversedEx {
    private final boolean myResult;
    /**
     * Both links start null and are filled in only by their setters, so readers must handle null.
     */
    private PhpInstructionWithInversedEx myInverseInstruction;
    private PsiElement myShortCircuitRightOperand;

    public PhpConditionInstructionImpl(@Nullable PsiElement condition, boolean result) {
        super(condition);
        myResult = result;
    }

    @Override
    @Nullable
    public PsiElement getCondition() {
        return myAnchor;
    }

    @Override
    public boolean getResult() {
        return myResult;
    }

    @Override
    public boolean process(@NotNull PhpInstructionProcessor processor) {
        return processor.processConditionInstruction(this);
    }

    @Nullable
    @Override
    public PsiElement getAnchor() {
        return getCondition();
    }

    @Override
    public String toString() {
        return baseToString() + " CONDITION (" + myResult + ", " + getConditionPresentation() + ")";
    }

    /**
     * Exposes the parent's toString so subclasses such as the case condition can build their own
     * line without this class's CONDITION text.
     */
    protected String baseToString() {
        return super.toString();
    }

    @NotNull
    protected String getConditionPresentation() {
        return myAnchor != null ? myAnchor.getText() : "null";
    }

    @Override
    public void setInverseInstruction(PhpInstructionWithInversedEx instruction) {
        myInverseInstruction = instruction;
    }

    @Override
    public PhpInstructionWithInversedEx getInverseInstruction() {
        return myInverseInstruction;
    }

    public void setShortCircuitRightOperand(PsiElement shortCircuitRightOperand) {
        myShortCircuitRightOperand = shortCircuitRightOperand;
    }

    public PsiElement getShortCircuitRightOperand() {
        return myShortCircuitRightOperand;
    }

    /**
     * Counts the true literal, or a number literal whose text is exactly "1", as true. Texts like
     * "01" or "1.0" do not match.
     */
    private static boolean effectivelyTrue(PsiElement condition) {
        return PhpLangUtil.isTrue(condition) || PhpPsiUtil.isOfType(condition, PhpElementTypes.NUMBER) && PhpPsiUtil.getLiteralText(condition).equals("1");
    }

    @Override
    public boolean isUnreachable() {
        final PsiElement condition = getCondition();
        // A true branch on a false literal, or a false branch on an effectively true literal, can
        // never run. For example, the false branch of while (1) is unreachable.
        return getResult() && PhpLangUtil.isFalse(condition) || !getResult() && effectivelyTrue(condition);
    }
}
