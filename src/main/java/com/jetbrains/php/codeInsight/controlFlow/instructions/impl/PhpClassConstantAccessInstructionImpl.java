/*
 * Linear instruction that marks a class constant reference in the flow. It does not override
 * process, so processing is left to the parent.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PhpClassConstantAccessInstructionImpl extends PhpLinearInstructionImpl {
    public PhpClassConstantAccessInstructionImpl(@NotNull ClassConstantReference anchor) {
        super(anchor);
    }

    @Override
    @NotNull
    public PsiElement getAnchor() {
        // The constructor takes a non-null anchor, which backs this narrowed @NotNull return.
        // requireNonNull throws if the anchor were ever null.
        return Objects.requireNonNull(super.getAnchor());
    }

    @Override
    public String toString() {
        return super.toString() + "     CLASS CONSTANT REFERENCE " + getAnchor().getText();
    }
}
