package com.jetbrains.php.injection;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for regular expressions written in PHP strings.
 */
public final class PhpInjectionUtil {
  private PhpInjectionUtil() {
  }

  /**
   * The delimiter that closes a PCRE pattern, from the one that opens it (the first character):
   * a bracket is closed by its pair, any other character by itself. Empty text gives '\0'.
   */
  public static char getTrailingDelimiter(@NotNull String regExpText) {
    if (regExpText.isEmpty()) return '\0';
    char first = regExpText.charAt(0);
    switch (first) {
      case '(': return ')';
      case '[': return ']';
      case '{': return '}';
      case '<': return '>';
      default: return first;
    }
  }
}
