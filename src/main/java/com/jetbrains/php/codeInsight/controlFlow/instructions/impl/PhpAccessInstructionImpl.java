package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Base for instructions that read or write a PSI element; the anchor is also passed to the linear
 * instruction so both see the same element.
 */
public abstract class PhpAccessInstructionImpl extends PhpLinearInstructionImpl implements PhpAccessInstruction {

	@NotNull
	final PhpPsiElement myAnchor;
	@NotNull
	final PhpAccessInstruction.Access myAccess;

	public PhpAccessInstructionImpl(@NotNull PhpPsiElement anchor, @NotNull PhpAccessInstruction.Access access) {
		super(anchor);
		myAnchor = anchor;
		myAccess = access;
	}

	@NotNull
	@Override
	public PhpPsiElement getAnchor() {
		return myAnchor;
	}

	@NotNull
	@Override
	public PhpAccessInstruction.Access getAccess() {
		return myAccess;
	}

	/**
	 * For a read or read-ref access inside a function call, returns false when the call resolves locally
	 * and none of the resolved functions takes the anchor by reference; otherwise returns true.
	 * Returns false for any other access.
	 */
	public boolean isReadOrReadRefAccessLocalAware() {
		if (myAccess instanceof PhpAccessInstruction.ReadOrReadRefAccess) {
			// Only the nearest enclosing call is checked, not outer calls.
			FunctionReference functionReference = PhpPsiUtil.getParentByCondition(myAnchor, FunctionReference.INSTANCEOF);
			if (functionReference != null) {
				List<Function> resolvedFunctions = PhpCodeInsightUtil.localResolveFunctions(functionReference)
					.collect(Collectors.toList());
				// An empty resolve result keeps the conservative true, since a call that cannot be
				// resolved might take the argument by reference.
				if (!resolvedFunctions.isEmpty() && resolvedFunctions.stream()
					.noneMatch(f -> PhpCodeInsightUtil.isPassByRef(f, myAnchor))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
