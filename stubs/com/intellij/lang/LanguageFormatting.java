// Stand-in for the IDE platform's LanguageFormatting: the formatting model builders registered per language.
package com.intellij.lang;

import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LanguageFormatting extends LanguageExtension<FormattingModelBuilder> {
  public static final LanguageFormatting INSTANCE = new LanguageFormatting();

  private LanguageFormatting() {
    super("com.intellij.lang.formatter");
  }

  public @Nullable FormattingModelBuilder forContext(@NotNull PsiElement context) {
    return forContext(context.getLanguage(), context);
  }

  /**
   * Ignores context, unlike the platform's custom-builder check.
   */
  public @Nullable FormattingModelBuilder forContext(@NotNull Language language, @NotNull PsiElement context) {
    return forLanguage(language);
  }
}
