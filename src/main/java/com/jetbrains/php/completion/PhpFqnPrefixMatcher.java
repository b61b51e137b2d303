/*
 * Wraps another prefix matcher so that FQNs match on their short name or on their backslash-free
 * form. Start matching uses only the short name, and matching degree is passed to the wrapped
 * matcher unchanged.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.PhpLangUtil;

import org.jetbrains.annotations.NotNull;

public class PhpFqnPrefixMatcher extends PrefixMatcher {
  private final PrefixMatcher myMatcher;

  protected PhpFqnPrefixMatcher(PrefixMatcher matcher, String prefix) {
    super(prefix);
    this.myMatcher = matcher;
  }

  public PhpFqnPrefixMatcher(PrefixMatcher matcher) {
    super(matcher.getPrefix());
    this.myMatcher = matcher;
  }

  @Override
  public boolean prefixMatches(@NotNull String fqn) {
    // Example: prefix "Use" matches "\App\User" by its short name "User", and prefix "AppUs"
    // matches it through "AppUser".
    return myMatcher.prefixMatches(PhpLangUtil.toShortName(fqn)) ||
           myMatcher.prefixMatches(StringUtil.replace(fqn, "\\", ""));
  }

  @Override
  @NotNull
  public PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    // The clone stays wrapped, so narrowing the prefix keeps FQN-aware matching.
    return new PhpFqnPrefixMatcher(myMatcher.cloneWithPrefix(prefix), prefix);
  }

  @Override
  public int matchingDegree(String string) {
    // The degree is computed on the string as given, not on its short name.
    return myMatcher.matchingDegree(string);
  }

  @Override
  public boolean isStartMatch(String name) {
    return myMatcher.isStartMatch(PhpLangUtil.toShortName(name));
  }
}
