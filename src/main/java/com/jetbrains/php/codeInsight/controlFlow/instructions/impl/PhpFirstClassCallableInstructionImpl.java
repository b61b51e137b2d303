/*
 * Control-flow instruction for a PHP first-class callable expression such as strlen(...); it keeps
 * the PhpCallableFunction and passes it to the linear base as its element.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;

import org.jetbrains.annotations.NotNull;

public class PhpFirstClassCallableInstructionImpl extends PhpLinearInstructionImpl
{
	private final PhpCallableFunction myCallableFunction;

	public PhpFirstClassCallableInstructionImpl(@NotNull PhpCallableFunction callableFunction)
	{
		super(callableFunction);
		myCallableFunction = callableFunction;
	}

	@NotNull
	public PhpCallableFunction getCallableFunction()
	{
		return myCallableFunction;
	}

	@Override
	public String toString()
	{
		String name = myCallableFunction.getText();
		// A callable with no name node is labelled DYNAMIC, and its full source text follows.
		return super.toString() + "    FIRST-CLASS CALLABLE " + (myCallableFunction.getNameNode() != null ? "" : "DYNAMIC ") + name;
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor)
	{
		// Dispatches to the generic processInstruction rather than to a callable-specific handler.
		return processor.processInstruction(this);
	}
}
