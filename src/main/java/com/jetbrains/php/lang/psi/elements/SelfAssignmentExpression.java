/*
 * Refines an assignment with an operation element and its token type, and narrows the variable and
 * value to PHP PSI elements; each may be null.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public interface SelfAssignmentExpression extends AssignmentExpression {

    @Nullable
    @Override
    PhpPsiElement getVariable();

    @Nullable
    PsiElement getOperation();

    @Nullable
    @Override
    PhpPsiElement getValue();

    @Nullable
    IElementType getOperationType();
}
