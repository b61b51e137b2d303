// Stand-in for the IDE platform's PatternUtil: turns wildcard patterns into regular expressions.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class PatternUtil {
  private PatternUtil() { }

  /** A regular expression for the pattern where * is any text and ? one character; the rest matches literally. */
  public static @NotNull String convertToRegex(@NotNull String pattern) {
    StringBuilder result = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      if (c == '*') result.append(".*");
      else if (c == '?') result.append('.');
      else if ("\\^$.|+()[]{}".indexOf(c) >= 0) result.append('\\').append(c);
      else result.append(c);
    }
    return result.toString();
  }
}
