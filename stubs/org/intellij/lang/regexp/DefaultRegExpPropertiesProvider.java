// Stand-in for the IDE platform's DefaultRegExpPropertiesProvider: the character classes common to regular expression dialects.
package org.intellij.lang.regexp;

import org.jetbrains.annotations.NotNull;

public final class DefaultRegExpPropertiesProvider {
  private static final DefaultRegExpPropertiesProvider INSTANCE = new DefaultRegExpPropertiesProvider();

  private static final String[][] CHARACTER_CLASSES = {
    {"d", "digit: [0-9]"}, {"D", "nondigit: [^0-9]"},
    {"h", "horizontal whitespace character"}, {"H", "non-horizontal whitespace character"},
    {"s", "whitespace: [ \\t\\n\\x0B\\f\\r]"}, {"S", "non-whitespace: [^\\s]"},
    {"v", "vertical whitespace character"}, {"V", "non-vertical whitespace character"},
    {"w", "word character: [a-zA-Z_0-9]"}, {"W", "nonword character: [^\\w]"},
  };

  private DefaultRegExpPropertiesProvider() { }

  public static @NotNull DefaultRegExpPropertiesProvider getInstance() { return INSTANCE; }

  public String @NotNull [] @NotNull [] getKnownCharacterClasses() { return CHARACTER_CLASSES; }
}
