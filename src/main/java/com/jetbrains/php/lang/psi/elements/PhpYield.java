/*
 * Types a PHP yield as both an expression and a statement with one argument; INSTANCEOF filters
 * PSI elements by this type.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpYield extends StatementWithArgument, PhpExpression {
    Condition<PsiElement> INSTANCEOF = PhpYield::isYield;

    private static boolean isYield(PsiElement psiElement) {
        return psiElement instanceof PhpYield;
    }
}
