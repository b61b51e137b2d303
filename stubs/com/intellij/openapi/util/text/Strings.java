// Stand-in for the IDE platform's Strings: small string helpers.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Strings {
  private Strings() {
  }

  public static @NotNull String notNullize(@Nullable String s) { return s == null ? "" : s; }

  public static @NotNull String notNullize(@Nullable String s, @NotNull String defaultValue) { return s == null ? defaultValue : s; }

  public static boolean isEmpty(@Nullable CharSequence s) { return s == null || s.length() == 0; }

  /** Whether the text holds any of the characters. */
  public static boolean containsAnyChar(@NotNull String value, @NotNull String chars) {
    for (int i = 0; i < chars.length(); i++) if (value.indexOf(chars.charAt(i)) >= 0) return true;
    return false;
  }

  public static boolean isNotEmpty(@Nullable CharSequence s) { return !isEmpty(s); }

  public static boolean isEmptyOrSpaces(@Nullable CharSequence s) { return s == null || s.toString().isBlank(); }

  public static @NotNull String join(@NotNull Iterable<?> items, @NotNull String separator) {
    StringBuilder result = new StringBuilder();
    for (Object item : items) {
      if (result.length() > 0) result.append(separator);
      result.append(item);
    }
    return result.toString();
  }

  public static @NotNull String trimEnd(@NotNull String s, @NotNull String suffix) { return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s; }

  public static @NotNull String trimStart(@NotNull String s, @NotNull String prefix) { return s.startsWith(prefix) ? s.substring(prefix.length()) : s; }

  public static boolean areSameInstance(@Nullable Object a, @Nullable Object b) { return a == b; }
}
