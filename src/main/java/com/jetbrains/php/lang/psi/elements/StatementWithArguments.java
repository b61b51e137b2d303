/*
 * A statement carrying an array of argument elements, declared never null.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;

public interface StatementWithArguments extends Statement {
    PhpPsiElement @NotNull [] getArguments();
}
