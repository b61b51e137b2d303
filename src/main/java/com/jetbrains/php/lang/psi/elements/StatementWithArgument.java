/*
 * A statement that may carry one argument element, possibly null.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface StatementWithArgument extends Statement {
    @Nullable
    PsiElement getArgument();
}
