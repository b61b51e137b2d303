/*
 * Base type for PHP statement PSI elements; its INSTANCEOF condition lets callers filter any PSI
 * element down to statements.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface Statement extends PhpPsiElement {
    Condition<PsiElement> INSTANCEOF = Statement::isStatement;

    private static boolean isStatement(PsiElement psiElement) {
        return psiElement instanceof Statement;
    }
}
