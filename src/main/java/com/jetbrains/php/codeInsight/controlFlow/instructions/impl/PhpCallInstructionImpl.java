/*
 * Control-flow instruction for a function call. It extends the interruptible base, so it passes
 * the catch-target instructions and an optional finally host to the parent along with the call
 * reference, which lets the flow graph link the call to them. Processing dispatches to
 * processPhpCallInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCallInstructionImpl extends PhpInterruptibleInstructionImpl implements PhpCallInstruction {
    private final FunctionReference myFunctionReference;

    public PhpCallInstructionImpl(@NotNull FunctionReference reference, @NotNull List<PhpHostInstruction> catchTargets, @Nullable PhpFinallyHostInstruction finallyHostInstruction) {
        super(reference, catchTargets, finallyHostInstruction);
        myFunctionReference = reference;
    }

    @Override
    @NotNull
    public FunctionReference getFunctionReference() {
        return myFunctionReference;
    }

    @Override
    public String toString() {
        final String name = myFunctionReference.getText();
        // A reference without a name node is labelled DYNAMIC before its full source text. One
        // with a name node prints CALL followed by the text.
        return super.toString() + "    CALL " + (myFunctionReference.getNameNode() != null ? "" : "DYNAMIC ") + name;
    }

    @Override
    public boolean process(@NotNull PhpInstructionProcessor processor) {
        return processor.processPhpCallInstruction(this);
    }
}
