/*
 * Control-flow instruction for one access to an array element. It stores the array variable's name
 * and the key element, while the parent access instruction holds the access kind and the anchor.
 * Processing hands the instruction to the processor's array-access callback, and toString renders
 * a debug line.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpArrayAccessTypeAnalyzer;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayAccessInstructionImpl extends PhpAccessInstructionImpl implements PhpArrayAccessInstruction {
    @Nullable
    private final CharSequence myVariableName;
    @Nullable
    private final PsiElement myKey;

    /**
     * The variable name and the key may both be null, and the anchor is the array access
     * expression itself.
     */
    public PhpArrayAccessInstructionImpl(@Nullable CharSequence variableName, @Nullable PsiElement key, @NotNull ArrayAccessExpression anchor, @NotNull PhpAccessInstruction.Access access) {
        super(anchor, access);
        myVariableName = variableName;
        myKey = key;
    }

    @Nullable
    @Override
    public CharSequence getVariableName() {
        return myVariableName;
    }

    @Nullable
    @Override
    public PsiElement getKey() {
        return myKey;
    }

    @Override
    public boolean process(@NotNull PhpInstructionProcessor processor) {
        return processor.processArrayAccessInstruction(this);
    }

    @Override
    public String toString() {
        final PsiElement key = getKey();
        // The key shown is whatever PhpArrayAccessTypeAnalyzer.getKey derives from the key
        // element. If that is null, the key's source text is used, or the literal "$null" when
        // there is no key element.
        final String keyPresentation = StringUtil.notNullize(PhpArrayAccessTypeAnalyzer.getKey(key), key != null ? key.getText() : "$null");
        return super.toString() + "    " + getAccess().toString() + " ARRAY ACCESS $" + getVariableName() + " KEY " + keyPresentation;
    }
}
