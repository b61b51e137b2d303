/*
 * Control-flow instruction for a PHP eval call, which may be null; the interruptible base links it
 * to the given catch targets and finally host. It does not override process, so visitors reach it
 * through the base class's dispatch.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.lang.psi.elements.PhpEval;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpEvalInstructionImpl extends PhpInterruptibleInstructionImpl
{
	public PhpEvalInstructionImpl(@Nullable PhpEval call,
								  @NotNull List<PhpHostInstruction> catchTargets,
								  @Nullable PhpFinallyHostInstruction finallyTarget)
	{
		super(call, catchTargets, finallyTarget);
	}

	@Override
	public String toString()
	{
		return super.toString() + " EVAL";
	}
}
