/*
 * Access instruction that stores only an anchor and an access kind, with no name of its own. Its
 * debug text shows the anchor's source text, and process is not overridden here.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;

public class PhpAccessDynamicVariableInstructionImpl extends PhpAccessInstructionImpl {
	public PhpAccessDynamicVariableInstructionImpl(@NotNull PhpPsiElement anchor, @NotNull PhpAccessInstruction.Access access) {
		super(anchor, access);
	}

	@Override
	public String toString() {
		return super.toString() + "    " + getAccess() + " " + myAnchor.getText();
	}
}
