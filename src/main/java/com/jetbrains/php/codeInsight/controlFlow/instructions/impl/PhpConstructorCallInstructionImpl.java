/*
 * Control-flow instruction for a PHP new expression. It is built on the interruptible base so that
 * a constructor call can pass control to the catch targets or the finally host given to it. It
 * keeps the NewExpression for callers and sends visitors to processConstructorCallInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConstructorCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConstructorCallInstructionImpl extends PhpInterruptibleInstructionImpl implements PhpConstructorCallInstruction
{
	private final NewExpression myNewExpression;

	public PhpConstructorCallInstructionImpl(@NotNull NewExpression newExpression, @NotNull List<PhpHostInstruction> catchTargets, @Nullable PhpFinallyHostInstruction finallyTarget)
	{
		super(newExpression, catchTargets, finallyTarget);
		myNewExpression = newExpression;
	}

	@Override
	@NotNull
	public NewExpression getNewExpression()
	{
		return myNewExpression;
	}

	@Override
	public String toString()
	{
		ClassReference classReference = myNewExpression.getClassReference();
		String name = classReference != null ? classReference.getText() : "";
		// A class reference with no name node, or no reference at all, is labelled DYNAMIC. With a
		// null reference the name is empty, so the text ends in "CONSTRUCTOR CALL DYNAMIC ".
		return super.toString() + "    CONSTRUCTOR CALL " + (classReference != null && classReference.getNameNode() != null ? "" : "DYNAMIC ") + name;
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor)
	{
		return processor.processConstructorCallInstruction(this);
	}
}
