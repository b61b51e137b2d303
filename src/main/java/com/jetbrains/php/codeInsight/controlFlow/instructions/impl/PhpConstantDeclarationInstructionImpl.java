/*
 * Control-flow instruction marking a PHP constant declaration: it keeps the Constant, passes it to
 * the linear base as its element, and sends visitors to processConstantDeclarationInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConstantDeclarationInstruction;
import com.jetbrains.php.lang.psi.elements.Constant;

import org.jetbrains.annotations.NotNull;

public class PhpConstantDeclarationInstructionImpl extends PhpLinearInstructionImpl implements PhpConstantDeclarationInstruction
{
	@NotNull
	private final Constant myConstant;

	public PhpConstantDeclarationInstructionImpl(@NotNull Constant constant)
	{
		super(constant);
		myConstant = constant;
	}

	@NotNull
	@Override
	public Constant getConstant()
	{
		return myConstant;
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor)
	{
		return processor.processConstantDeclarationInstruction(this);
	}

	@Override
	public String toString()
	{
		// Debug text appends the constant's own string form after the base description, separated
		// by four spaces.
		return super.toString() + "    CONSTANT DECLARATION " + myConstant;
	}
}
