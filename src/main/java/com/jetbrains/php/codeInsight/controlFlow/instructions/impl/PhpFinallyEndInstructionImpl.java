/*
 * Host instruction that closes a finally block and sends visitors to processFinallyEndInstruction;
 * it also guards its join links against repeats.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFinallyEndInstruction;

import org.jetbrains.annotations.NotNull;

public class PhpFinallyEndInstructionImpl extends PhpHostInstructionImpl implements PhpFinallyEndInstruction
{
	public PhpFinallyEndInstructionImpl(PsiElement element)
	{
		super(element);
	}

	@Override
	public void join(@NotNull PhpInstructionImpl predecessor)
	{
		// each instruction is joined only once
		if(!mySuccessors.contains(predecessor))
		{
			// Membership is tested against mySuccessors, so a repeated join with an instruction
			// already held there returns without calling super.join.
			super.join(predecessor);
		}
	}

	public boolean haveSuccessors()
	{
		// True once mySuccessors holds at least one instruction.
		return !mySuccessors.isEmpty();
	}

	@Override
	public String toString()
	{
		return super.toString() + " END OF FINALLY BLOCK";
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor)
	{
		return processor.processFinallyEndInstruction(this);
	}
}
