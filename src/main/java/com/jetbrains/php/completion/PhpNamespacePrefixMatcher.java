/*
 * Matches completion candidates by the form PhpLangUtil.toShortName gives them while keeping the
 * wrapped matcher's prefix, so a qualified candidate is judged by that shortened name.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.jetbrains.php.lang.PhpLangUtil;

import org.jetbrains.annotations.NotNull;

public class PhpNamespacePrefixMatcher extends PrefixMatcher {
  private @NotNull final PrefixMatcher myMatcher;

  public PhpNamespacePrefixMatcher(PrefixMatcher matcher) {
    super(matcher.getPrefix());
    myMatcher = matcher;
  }

  @Override
  public boolean prefixMatches(@NotNull String name) {
    return myMatcher.prefixMatches(PhpLangUtil.toShortName(name));
  }

  @Override
  public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    // Wraps the cloned delegate again, so the short-name matching survives prefix changes.
    return new PhpNamespacePrefixMatcher(myMatcher.cloneWithPrefix(prefix));
  }
}
