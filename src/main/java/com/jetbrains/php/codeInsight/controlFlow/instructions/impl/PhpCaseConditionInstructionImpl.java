/*
 * Ordinary switch case condition that fixes the branch result to true, so the case comparison
 * holds on this path.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;

public class PhpCaseConditionInstructionImpl extends PhpBaseCaseConditionInstructionImpl {

    public PhpCaseConditionInstructionImpl(PsiElement caseArgument, PsiElement switchArgument) {
        super(caseArgument, switchArgument, true);
    }
}
