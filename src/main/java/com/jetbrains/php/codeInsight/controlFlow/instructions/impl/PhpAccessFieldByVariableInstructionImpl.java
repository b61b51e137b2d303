/*
 * Models an access to a field reached through a named variable, such as $obj->name, keeping the
 * field name, the optional variable name and the FieldReference anchor. Processors receive it
 * through process. isSameFieldReference lets analyses match two such accesses, and resolveFields
 * turns the anchor into the set of fields it may denote.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents {@link FieldReference}, but with variable name
 */
public class PhpAccessFieldByVariableInstructionImpl extends PhpAccessInstructionImpl implements PhpAccessFieldByVariableInstruction {
	@NotNull
	final private CharSequence myFieldName;
	@Nullable
	final private CharSequence myVariableName;

	public PhpAccessFieldByVariableInstructionImpl(@NotNull CharSequence fieldName, @Nullable CharSequence variableName,
												   @NotNull FieldReference anchor, @NotNull PhpAccessInstruction.Access access) {
		super(anchor, access);
		myFieldName = fieldName;
		// Any CharSequence equal to "this" is replaced by the String literal, so every stored this
		// name is the same String object. Other names, null included, are kept as given.
		myVariableName = StringUtil.equals("this", variableName) ? "this" : variableName;
	}

	@NotNull
	@Override
	public CharSequence getFieldName() {
		return myFieldName;
	}

	@Nullable
	@Override
	public CharSequence getVariableName() {
		return myVariableName;
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor) {
		return processor.processAccessFieldByVariableInstruction(this);
	}

	@Override
	public String toString() {
		return super.toString() + "    " + getAccess().toString() + " FIELD REFERENCE ->" + getFieldName() + " BY $" + getVariableName();
	}

	@Override
	@ApiStatus.Internal
	public boolean isSameFieldReference(@NotNull PhpAccessFieldByVariableInstruction instruction) {
		// Field names must match. Then either this side has a variable name equal to the other's,
		// or the two anchors are equivalent PSI. For example, two accesses to $a->x match by name
		// even at different places, while a null variable name falls back to anchor equivalence.
		return PhpLangUtil.equalsFieldNames(instruction.getFieldName(), getFieldName()) &&
			   (getVariableName() != null && PhpLangUtil.equalsVariableNames(instruction.getVariableName(), getVariableName()) ||
				PhpPsiUtil.areElementsEquivalent(instruction.getAnchor(), this.getAnchor()));
	}

	@Nullable
	@Override
	public FieldReference getFieldReference() {
		return ((FieldReference)myAnchor);
	}

	@Override
	@NotNull
	public Collection<Field> resolveFields() {
		FieldReference fieldReference = getFieldReference();
		if (fieldReference == null) return Collections.emptySet();
		// multiResolve(false) may yield several candidates. Targets that are not a Field are
		// dropped and duplicates merge in the set, so an unresolved reference gives an empty set.
		return StreamEx
			.of(fieldReference.multiResolve(false))
			.map(ResolveResult::getElement)
			.select(Field.class)
			.collect(Collectors.toSet());
	}
}
