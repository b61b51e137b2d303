/*
 * Types a while loop as both a control statement and a loop; INSTANCEOF filters PSI elements by
 * this type.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface While extends ControlStatement, PhpLoop {
    Condition<PsiElement> INSTANCEOF = While::isWhile;

    private static boolean isWhile(PsiElement psiElement) {
        return psiElement instanceof While;
    }
}
