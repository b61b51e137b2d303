/*
 * Prefixes the implementation text with a PHP opening tag and a newline, so the fragment is read
 * as PHP code.
 */
package com.jetbrains.php;

import com.intellij.codeInsight.hint.ImplementationTextProcessor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class PhpImplementationTextProcessor implements ImplementationTextProcessor {
  public String process(@NotNull String text, @NotNull PsiElement element) {
    return "<?php\n" + text;
  }
}
