/*
 * Access instruction for a field reference in object context. It carries the field name beside the
 * FieldReference anchor and dispatches to the processor's object-context field callback.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.psi.elements.FieldReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAccessFieldInObjectContextInstructionImpl extends PhpAccessInstructionImpl
	implements PhpAccessFieldInObjectContextInstruction {

	@NotNull
	final private CharSequence myFieldName;

	public PhpAccessFieldInObjectContextInstructionImpl(@NotNull CharSequence fieldName, @NotNull FieldReference fieldReference, @NotNull PhpAccessInstruction.Access access) {
		super(fieldReference, access);
		myFieldName = fieldName;
	}

	@NotNull
	@Override
	public CharSequence getFieldName() {
		return myFieldName;
	}

	@Nullable
	@Override
	public FieldReference getFieldReference() {
		// The constructor accepts only a FieldReference as anchor, so this cast of the stored
		// anchor succeeds.
		return ((FieldReference)getAnchor());
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor) {
		return processor.processAccessFieldInObjectContextInstruction(this);
	}

	@Override
	public String toString() {
		// Debug text puts :: before the field name, unlike the -> used for fields accessed by
		// variable.
		return super.toString() + "    " + getAccess().toString() + " FIELD REFERENCE IN OBJECT CONTEXT ::" + getFieldName();
	}
}
