/*
 * Linear control-flow instruction marking a break or continue. The target statement is both the
 * anchor passed to the parent and the value returned by getTargetStatement. Processing dispatches
 * to processBreakContinueInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpBreakContinueInstruction;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpBreakContinueInstructionImpl extends PhpLinearInstructionImpl implements PhpBreakContinueInstruction {
    @Nullable
    private final Statement myTargetStatement;

    /**
     * The target may be null, and then the instruction has no anchor either.
     */
    public PhpBreakContinueInstructionImpl(@Nullable Statement targetStatement) {
        super(targetStatement);
        myTargetStatement = targetStatement;
    }

    @Override
    public Statement getTargetStatement() {
        return myTargetStatement;
    }

    @Override
    public boolean process(@NotNull PhpInstructionProcessor processor) {
        return processor.processBreakContinueInstruction(this);
    }

    @Override
    public String toString() {
        return super.toString() + "    BREAK/CONTINUE";
    }
}
