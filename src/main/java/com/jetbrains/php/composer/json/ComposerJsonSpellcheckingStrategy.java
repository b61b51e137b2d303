/*
 * Limits spellchecking in composer.json to elements directly under a property named description.
 * isMyContext applies the strategy only inside composer.json, and getTokenizer returns the empty
 * tokenizer for everything else, so package names, versions and other keys are not checked.
 */
package com.jetbrains.php.composer.json;

import com.intellij.json.JsonSpellcheckerStrategy;
import com.intellij.json.psi.JsonProperty;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.Tokenizer;

import org.jetbrains.annotations.NotNull;

public class ComposerJsonSpellcheckingStrategy extends JsonSpellcheckerStrategy {

  @Override
  public @NotNull Tokenizer getTokenizer(@NotNull PsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof JsonProperty && "description".equals(((JsonProperty)parent).getName())) {
      return super.getTokenizer(element);
    }
    return SpellcheckingStrategy.EMPTY_TOKENIZER;
  }

  @Override
  public boolean isMyContext(@NotNull PsiElement element) {
    return PhpComposerJsonUtils.insideComposerJson(element);
  }
}
