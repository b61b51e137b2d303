/*
 * Describes a PHP ternary expression that has a condition plus true and false variants, either of
 * which may be null, along with a short-form flag; INSTANCEOF filters PSI elements by this type.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface TernaryExpression extends PhpExpression, PhpElementWithCondition {
    Condition<PsiElement> INSTANCEOF = TernaryExpression::isTernaryExpression;

    @Nullable
    PhpPsiElement getTrueVariant();

    @Nullable
    PhpPsiElement getFalseVariant();

    boolean isShort();

    private static boolean isTernaryExpression(PsiElement psiElement) {
        return psiElement instanceof TernaryExpression;
    }
}
