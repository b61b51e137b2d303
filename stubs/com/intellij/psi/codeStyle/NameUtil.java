// Stand-in for the IDE platform's NameUtil: splits names into words and builds camel-hump name matchers.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class NameUtil {
  private NameUtil() {
  }

  public enum MatchingCaseSensitivity { NONE, FIRST_LETTER, ALL }

  /** Splits "fooBar_baz2URL" into "foo", "Bar", "_", "baz", "2", "URL": case changes, digits and other characters start words. */
  public static String @NotNull [] nameToWords(@NotNull String name) {
    List<String> words = new ArrayList<>();
    int i = 0;
    while (i < name.length()) {
      int start = i;
      char c = name.charAt(i);
      if (Character.isDigit(c)) {
        while (i < name.length() && Character.isDigit(name.charAt(i))) i++;
      }
      else if (!Character.isLetter(c)) {
        i++;
      }
      else if (Character.isUpperCase(c)) {
        i++;
        if (i < name.length() && Character.isUpperCase(name.charAt(i))) {
          while (i < name.length() && Character.isUpperCase(name.charAt(i))
                 && !(i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1)))) {
            i++;
          }
        }
        else {
          while (i < name.length() && Character.isLowerCase(name.charAt(i))) i++;
        }
      }
      else {
        while (i < name.length() && Character.isLowerCase(name.charAt(i))) i++;
      }
      words.add(name.substring(start, i));
    }
    return words.toArray(new String[0]);
  }

  public static @NotNull MatcherBuilder buildMatcher(@NotNull String pattern) { return new MatcherBuilder(pattern); }

  public static @NotNull MinusculeMatcher buildMatcher(@NotNull String pattern, @NotNull MatchingCaseSensitivity options) {
    return new MatcherBuilder(pattern).withCaseSensitivity(options).build();
  }

  public static final class MatcherBuilder {
    private final String myPattern;
    private String mySeparators = "";
    private MatchingCaseSensitivity myCaseSensitivity = MatchingCaseSensitivity.NONE;

    public MatcherBuilder(@NotNull String pattern) { myPattern = pattern; }

    public @NotNull MatcherBuilder withCaseSensitivity(@NotNull MatchingCaseSensitivity sensitivity) {
      myCaseSensitivity = sensitivity;
      return this;
    }

    public @NotNull MatcherBuilder withSeparators(@NotNull String separators) {
      mySeparators = separators;
      return this;
    }

    public @NotNull MinusculeMatcher build() {
      String pattern = myPattern.endsWith(" ") ? myPattern.trim() : myPattern;
      MatchingCaseSensitivity sensitivity = myCaseSensitivity;
      return new MinusculeMatcher() {
        @Override
        public @NotNull String getPattern() { return myPattern; }

        @Override
        public boolean matches(@NotNull String name) {
          if (pattern.isEmpty()) return true;
          if (sensitivity == MatchingCaseSensitivity.FIRST_LETTER && !name.isEmpty()
              && Character.isUpperCase(pattern.charAt(0)) != Character.isUpperCase(name.charAt(0))) {
            return false;
          }
          return matchFrom(pattern, 0, name, 0, sensitivity == MatchingCaseSensitivity.ALL);
        }
      };
    }

    /** The pattern's characters are found in order, each either right after the previous one or at a word start. */
    private boolean matchFrom(String pattern, int p, String name, int n, boolean caseSensitive) {
      if (p == pattern.length()) return true;
      char pc = pattern.charAt(p);
      if (pc == '*') return matchFrom(pattern, p + 1, name, n, caseSensitive) || n < name.length() && matchFrom(pattern, p, name, n + 1, caseSensitive);
      for (int i = n; i < name.length(); i++) {
        char nc = name.charAt(i);
        boolean same = caseSensitive ? pc == nc : Character.toLowerCase(pc) == Character.toLowerCase(nc);
        if (!same) continue;
        boolean wordStart = i == 0 || i == n && p > 0 || Character.isUpperCase(nc) && !Character.isUpperCase(name.charAt(i - 1))
                            || !Character.isLetterOrDigit(name.charAt(i - 1)) || mySeparators.indexOf(name.charAt(i - 1)) >= 0;
        if (wordStart && matchFrom(pattern, p + 1, name, i + 1, caseSensitive)) return true;
      }
      return false;
    }
  }
}
