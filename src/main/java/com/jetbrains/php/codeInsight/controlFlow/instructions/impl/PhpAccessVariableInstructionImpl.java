/*
 * Access instruction for a named variable that can also remember the value assigned to it, so
 * analyses can check whether that value refers to a given variable. The name is normalized once in
 * the constructor, and the step reaches processors through the variable-specific callback.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAccessVariableInstructionImpl extends PhpAccessInstructionImpl implements PhpAccessVariableInstruction {

	@NotNull
	final CharSequence myVariableName;
	@Nullable
	final private PsiElement myAssignedValue;

	public PhpAccessVariableInstructionImpl(@NotNull PhpPsiElement anchor, @NotNull CharSequence variableName, @NotNull PhpAccessInstruction.Access access) {
		// Delegates with a null assigned value, so assignedValueContainsVariable returns false for
		// such instructions.
		this(anchor, variableName, access, null);
	}

	public PhpAccessVariableInstructionImpl(@NotNull PhpPsiElement anchor, @NotNull CharSequence variableName, @NotNull PhpAccessInstruction.Access access,
											@Nullable PsiElement assignedValue) {
		super(anchor, access);
		// Same normalization as for field accesses by variable: a name equal to "this" becomes the
		// String literal.
		myVariableName = StringUtil.equals("this", variableName) ? "this" : variableName;
		myAssignedValue = assignedValue;
	}

	@NotNull
	@Override
	public CharSequence getVariableName() {
		return myVariableName;
	}

	@Override
	public String toString() {
		return super.toString() + "    " + getAccess().toString() + " $" + myVariableName;
	}

	@Override
	public boolean process(@NotNull PhpInstructionProcessor processor) {
		return processor.processAccessVariableInstruction(this);
	}

	@Nullable
	public PsiElement getAssignedValue() {
		return myAssignedValue;
	}

	public boolean assignedValueContainsVariable(@NotNull Variable variable) {
		final PsiElement value = getAssignedValue();
		// isAncestor with strict set to false also counts the value itself. For $a = $a + 1, the
		// value $a + 1 contains the read of $a, so this returns true, while a null value gives
		// false.
		if (value != null && PsiTreeUtil.isAncestor(value, variable, false)) {
			return true;
		}
		return false;
	}
}
