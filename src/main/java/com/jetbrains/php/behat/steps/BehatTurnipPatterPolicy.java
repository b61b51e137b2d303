/*
 * Turns Turnip-style step patterns into regular expressions in three passes. It first expands
 * parenthesised optional words, then word/word alternatives, then ":name" placeholders. It accepts
 * every pattern and is used through a single instance.
 */
package com.jetbrains.php.behat.steps;

import com.intellij.openapi.util.text.StringUtil;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class BehatTurnipPatterPolicy implements BehatPatternPolicy {
  public static final BehatTurnipPatterPolicy INSTANCE = new BehatTurnipPatterPolicy();
  private static final Pattern PLACEHOLDER_REGEXP = Pattern.compile(":\\w+");
  /**
   * Backslashes are doubled so the replacement emits "\w"; it matches a double- or single-quoted
   * string or a word optionally followed by "." or "," and another word.
   */
  private static final String ANY_TOKEN = "((\"[^\"]+\")|('[^']+')|(\\\\w+([.,]\\\\w+)?))";

  private static final Pattern OPTIONAL_WORD_REGEXP = Pattern.compile("(\\s)?\\(([\\w\\s]+)\\)(\\s)?");
  private static final String OPTIONAL_WORD_TOKEN = "(($1)?($2)?($3)?)";

  private static final Pattern ALTERNATIVE_WORD_REGEXP = Pattern.compile("(\\w+)/(\\w+)");
  private static final String ALTERNATIVE_WORD_TOKEN = "($1|$2)";

  private BehatTurnipPatterPolicy() {
  }

  @Override
  public boolean isApplicable(@NotNull String regex) {
    return true;
  }

  @Override
  public @NotNull String process(@NotNull String regex) {
    String str = OPTIONAL_WORD_REGEXP.matcher(StringUtil.newBombedCharSequence(regex, 1000)).replaceAll(OPTIONAL_WORD_TOKEN);
    str = ALTERNATIVE_WORD_REGEXP.matcher(StringUtil.newBombedCharSequence(str, 1000)).replaceAll(ALTERNATIVE_WORD_TOKEN);
    return PLACEHOLDER_REGEXP.matcher(StringUtil.newBombedCharSequence(str, 1000)).replaceAll(ANY_TOKEN);
  }
}
