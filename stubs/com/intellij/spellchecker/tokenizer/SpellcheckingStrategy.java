// Stand-in for the IDE platform's SpellcheckingStrategy: which text of a language's elements is spell checked.
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class SpellcheckingStrategy {
  /** Checks nothing. */
  public static final Tokenizer<PsiElement> EMPTY_TOKENIZER = new Tokenizer<>() {
    @Override
    public void tokenize(@NotNull PsiElement element, @NotNull TokenConsumer consumer) { }
  };

  /** Checks the whole text of the element. */
  public static final Tokenizer<PsiElement> TEXT_TOKENIZER = new Tokenizer<>() {
    @Override
    public void tokenize(@NotNull PsiElement element, @NotNull TokenConsumer consumer) {
      consumer.consumeToken(element, TextRange.from(0, element.getTextLength()));
    }
  };

  /** Comments are checked, other elements not. */
  public @NotNull Tokenizer getTokenizer(@NotNull PsiElement element) {
    // This stub checks only comments, unlike the platform's strategy, which also checks element
    // names and plain text.
    return element instanceof PsiComment ? TEXT_TOKENIZER : EMPTY_TOKENIZER;
  }

  /** Whether the strategy applies to the element. */
  public boolean isMyContext(@NotNull PsiElement element) { return true; }
}
