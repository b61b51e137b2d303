/*
 * Holds one control-flow step that accesses a PHP constant. The base class keeps the anchor
 * reference and the access kind, this class adds the constant name, and process hands the step to
 * the processor's constant-specific callback.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessConstantInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.psi.elements.ConstantReference;

import org.jetbrains.annotations.NotNull;

public class PhpAccessConstantInstructionImpl extends PhpAccessInstructionImpl implements PhpAccessConstantInstruction {

	@NotNull
	final private CharSequence myConstantName;

	public PhpAccessConstantInstructionImpl(@NotNull ConstantReference anchor, @NotNull PhpAccessInstruction.Access access, @NotNull CharSequence constantName) {
		super(anchor, access);
		myConstantName = constantName;
	}

	@NotNull
	@Override
	public CharSequence getConstantName() {
		return myConstantName;
	}

	@Override
	public String toString() {
		return super.toString() + "    " + getAccess().toString() + " CONSTANT " + myConstantName;
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor) {
		// Double dispatch: the processor chooses its handling through this call, and its boolean
		// result is passed back unchanged.
		return processor.processAccessConstantInstruction(this);
	}
}
