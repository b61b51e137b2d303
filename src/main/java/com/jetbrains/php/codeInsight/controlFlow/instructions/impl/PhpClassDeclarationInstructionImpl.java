/*
 * Linear instruction marking where a class is declared. The class element is both the anchor and
 * the value of getClassDeclaration, and processing dispatches to
 * processClassDeclarationInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpClassDeclarationInstruction;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public class PhpClassDeclarationInstructionImpl extends PhpLinearInstructionImpl implements PhpClassDeclarationInstruction {
    @NotNull
    private final PhpClass myPhpClass;

    public PhpClassDeclarationInstructionImpl(@NotNull PhpClass phpClass) {
        super(phpClass);
        myPhpClass = phpClass;
    }

    @NotNull
    @Override
    public PhpClass getClassDeclaration() {
        return myPhpClass;
    }

    @Override
    public boolean process(@NotNull PhpInstructionProcessor processor) {
        return processor.processClassDeclarationInstruction(this);
    }

    @Override
    public String toString() {
        // The debug form appends the class name after the parent's prefix, for example "CLASS
        // DECLARATION Foo".
        return super.toString() + " CLASS DECLARATION " + myPhpClass.getName();
    }
}
