// Stand-in for the IDE platform's TokenConsumer: receives the pieces of text of an element that the spell checker checks.
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class TokenConsumer {
  /** The range of the element's text to check. */
  public abstract void consumeToken(@NotNull PsiElement element, @NotNull TextRange rangeInElement);
}
