package com.jetbrains.php.behat.steps;

import com.intellij.openapi.util.text.StringUtil;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class BehatRegexPatternPolicy implements BehatPatternPolicy {
  private static final Pattern NAMED_GROUP_PREFIX =
    Pattern.compile("\\(\\?P<[^>]+>");

  public static final BehatRegexPatternPolicy INSTANCE = new BehatRegexPatternPolicy();

  private BehatRegexPatternPolicy() {

  }

  @Override
  public boolean isApplicable(@NotNull String regex) {
    if (regex.length() < 2) {
      return false;
    }
    // For '{' the closer is the last '}'; other delimiters close on their own last occurrence.
    // With "/i" that index is 0, and "i" is a modifier, so the input is accepted.
    int lastIndex = getClosingIndex(regex, regex.charAt(0));
    if (lastIndex < 0) {
      return false;
    }
    // let's check that rest part of regex contains only regex modifiers
    for (int i = lastIndex + 1; i < regex.length(); i++) {
      if (!isRegExModifierChar(regex.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  private static int getClosingIndex(@NotNull String regex, char start) {
    if (start == '{') {
      return regex.lastIndexOf('}');
    }
    else if (start == '/' || start == '~' || start == '\\' || start == '#' || start == '`') {
      return regex.lastIndexOf(start);
    }
    return -1;
  }

  private static boolean isRegExModifierChar(char ch) {
    switch (ch) {
      case 'i': return true;
      case 'm': return true;
      case 's': return true;
      case 'x': return true;
      case 'A': return true;
      case 'D': return true;
      case 'S': return true;
      case 'U': return true;
      case 'X': return true;
      case 'J': return true;
      case 'u': return true;
      default: return false;
    }
  }

  @NotNull
  @Override
  public String process(@NotNull String regex) {
    return NAMED_GROUP_PREFIX.matcher(StringUtil.newBombedCharSequence(trimRegExModifiers(regex), 1000)).replaceAll("(");
  }

  @NotNull
  private static String trimRegExModifiers(@NotNull String regex) {
    int lastIndex = getClosingIndex(regex, regex.charAt(0));
    // Keeps only the text strictly between the delimiters. A closer at index 0, as in "/i", leaves
    // the input unchanged.
    if (lastIndex > 0 && lastIndex < regex.length()) {
      return regex.substring(1, lastIndex);
    }
    return regex;
  }
}
