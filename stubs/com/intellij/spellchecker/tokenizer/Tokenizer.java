// Stand-in for the IDE platform's Tokenizer: picks the text of an element that the spell checker checks.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class Tokenizer<T extends PsiElement> {
  public abstract void tokenize(@NotNull T element, @NotNull TokenConsumer consumer);
}
