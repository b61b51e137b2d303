// Stand-in for the IDE platform's PsiFileBase: a language's file PSI, typed by the language's parser definition.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;

public abstract class PsiFileBase extends PsiFileImpl {
  private final Language myLanguage;

  protected PsiFileBase(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(definition(language).getFileNodeType(), viewProvider);
    myLanguage = language;
  }

  private static @NotNull ParserDefinition definition(@NotNull Language language) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("no parser definition for " + language);
    return definition;
  }

  @Override
  public final @NotNull Language getLanguage() { return myLanguage; }
}
