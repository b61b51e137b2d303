/*
 * Describes a PHP string literal that can host injected languages and contributed references,
 * exposing its contents, the range of its value within the element, and whether it is heredoc or
 * single-quoted; INSTANCEOF filters PSI elements by this type.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ContributedReferenceHost;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StringLiteralExpression extends PsiLanguageInjectionHost, PhpExpression, ContributedReferenceHost {
    Condition<PsiElement> INSTANCEOF = StringLiteralExpression::isStringLiteralExpression;

    @NotNull
    TextRange getValueRange();

    @NotNull
    String getContents();

    @Nullable
    @Override
    String getName();

    boolean isHeredoc();

    boolean isSingleQuote();

    private static boolean isStringLiteralExpression(PsiElement psiElement) {
        return psiElement instanceof StringLiteralExpression;
    }
}
