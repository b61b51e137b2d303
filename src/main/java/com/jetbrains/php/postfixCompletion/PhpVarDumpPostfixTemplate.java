/*
 * Postfix template that wraps the topmost expression before the caret in a var_dump call
 * statement, leaving the caret after it.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVarDumpPostfixTemplate extends PhpStringBasedPostfixTemplate {
    public PhpVarDumpPostfixTemplate() {
        super("var_dump", "var_dump(expr)", PhpPostfixUtils.selectorTopmost());
    }

    @Nullable
    @Override
    public String getTemplateString(@NotNull PsiElement element) {
        return "var_dump($expr$);" + "$END$";
    }
}
