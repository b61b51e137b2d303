/*
 * Control-flow instruction that starts a graph; it is anchored to the owning scope holder, which
 * may be null, and sends visitors to processEntryPointInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpEntryPointInstructionImpl extends PhpLinearInstructionImpl implements PhpEntryPointInstruction
{
	public PhpEntryPointInstructionImpl(@Nullable PhpScopeHolder owner)
	{
		super(owner);
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor)
	{
		return processor.processEntryPointInstruction(this);
	}

	@Override
	public String toString()
	{
		// The label is appended directly, with no separating space, as the exit point's label is.
		return super.toString() + "entry point";
	}
}
