/*
 * A unary expression with an optional operand value and an optional operator element.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface UnaryExpression extends PhpExpression {
    @Nullable
    PhpPsiElement getValue();

    @Nullable
    PsiElement getOperation();
}
