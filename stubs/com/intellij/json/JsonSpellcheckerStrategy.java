// Stand-in for the IDE platform's JsonSpellcheckerStrategy: in plain JSON, string values and property names are spell checked.
package com.intellij.json;

import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.TokenConsumer;
import com.intellij.spellchecker.tokenizer.Tokenizer;
import org.jetbrains.annotations.NotNull;

public class JsonSpellcheckerStrategy extends SpellcheckingStrategy {
  /** The content of a string literal, without its quotes. */
  private static final Tokenizer<JsonStringLiteral> STRING_TOKENIZER = new Tokenizer<>() {
    @Override
    public void tokenize(@NotNull JsonStringLiteral element, @NotNull TokenConsumer consumer) {
      int length = element.getTextLength();
      if (length >= 2) consumer.consumeToken(element, TextRange.create(1, length - 1));
    }
  };

  @Override
  public @NotNull Tokenizer getTokenizer(@NotNull PsiElement element) {
    return element instanceof JsonStringLiteral ? STRING_TOKENIZER : super.getTokenizer(element);
  }

  @Override
  public boolean isMyContext(@NotNull PsiElement element) { return JsonDialectUtil.isStandardJson(element); }
}
