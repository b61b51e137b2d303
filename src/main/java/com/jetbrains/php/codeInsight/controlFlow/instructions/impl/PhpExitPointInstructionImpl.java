/*
 * Control-flow instruction that ends a graph; it has no PSI element, so it passes null to the
 * linear base, and it sends visitors to processExitPointInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;

import org.jetbrains.annotations.NotNull;

public class PhpExitPointInstructionImpl extends PhpLinearInstructionImpl implements PhpExitPointInstruction
{
	public PhpExitPointInstructionImpl()
	{
		super(null);
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor)
	{
		return processor.processExitPointInstruction(this);
	}

	@Override
	public String toString()
	{
		return super.toString() + "exit point";
	}
}
