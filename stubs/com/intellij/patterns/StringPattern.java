// Stand-in for the IDE platform's StringPattern: tests on strings.
package com.intellij.patterns;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class StringPattern extends ObjectPattern<String, StringPattern> {
  protected StringPattern() {
    super(String.class);
  }

  public @NotNull StringPattern oneOf(@NotNull String @NotNull ... values) {
    return oneOf(Arrays.asList(values));
  }

  @Override
  public @NotNull StringPattern oneOf(@NotNull Collection<String> values) {
    Set<String> set = new HashSet<>(values);
    return withTest("oneOf", (s, context) -> set.contains(s));
  }

  public @NotNull StringPattern oneOfIgnoreCase(@NotNull String @NotNull ... values) {
    return withTest("oneOfIgnoreCase", (s, context) -> {
      for (String value : values) {
        if (value.equalsIgnoreCase(s)) return true;
      }
      return false;
    });
  }

  /** The whole string matches the regular expression. */
  public @NotNull StringPattern matches(@NotNull String regexp) {
    Pattern pattern = Pattern.compile(regexp);
    return withTest("matches", (s, context) -> pattern.matcher(s).matches());
  }

  public @NotNull StringPattern startsWith(@NotNull String prefix) {
    return withTest("startsWith", (s, context) -> s.startsWith(prefix));
  }

  public @NotNull StringPattern endsWith(@NotNull String suffix) {
    return withTest("endsWith", (s, context) -> s.endsWith(suffix));
  }

  public @NotNull StringPattern contains(@NotNull String part) {
    return withTest("contains", (s, context) -> s.contains(part));
  }

  public @NotNull StringPattern longerThan(int minLength) {
    return withTest("longerThan", (s, context) -> s.length() > minLength);
  }

  public @NotNull StringPattern shorterThan(int maxLength) {
    return withTest("shorterThan", (s, context) -> s.length() < maxLength);
  }
}
