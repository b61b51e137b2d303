// Stand-in for the IDE platform's PsiBuilderFactory.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiBuilderFactory {
  /**
   * A fixed singleton here, unlike the platform, which gets the factory as an application service.
   */
  private static final PsiBuilderFactory ourInstance = new PsiBuilderFactory();

  public static @NotNull PsiBuilderFactory getInstance() { return ourInstance; }

  public @NotNull PsiBuilder createBuilder(@NotNull ParserDefinition definition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    return new PsiBuilderImpl(null, definition, lexer, null, text);
  }

  public @NotNull PsiBuilder createBuilder(@NotNull Project project, @NotNull ASTNode chameleon) {
    return createBuilder(project, chameleon, null, chameleon.getElementType().getLanguage(), chameleon.getChars());
  }

  public @NotNull PsiBuilder createBuilder(@NotNull Project project, @NotNull Lexer lexer, @NotNull ASTNode chameleon) {
    return createBuilder(project, chameleon, lexer, chameleon.getElementType().getLanguage(), chameleon.getChars());
  }

  public @NotNull PsiBuilder createBuilder(@Nullable Project project, @Nullable ASTNode chameleon, @Nullable Lexer lexer,
                                           @NotNull Language language, @NotNull CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null && lexer == null) throw new IllegalStateException("no parser definition for " + language);
    return new PsiBuilderImpl(project, definition, lexer != null ? lexer : definition.createLexer(project), chameleon, text);
  }
}
