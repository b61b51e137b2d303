// Stand-in for the IDE platform's CacheUtil: tells whether a token is a comment of its language.
package com.intellij.psi.impl.cache;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public final class CacheUtil {
  private CacheUtil() {
  }

  public static boolean isInComments(@NotNull IElementType tokenType) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(tokenType.getLanguage());
    return definition != null && definition.getCommentTokens().contains(tokenType);
  }
}
