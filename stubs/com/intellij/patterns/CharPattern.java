// Stand-in for the IDE platform's CharPattern: tests on characters.
package com.intellij.patterns;

import org.jetbrains.annotations.NotNull;

public class CharPattern extends ObjectPattern<Character, CharPattern> {
  protected CharPattern() {
    super(Character.class);
  }

  public static @NotNull CharPattern javaIdentifierPartCharacter() {
    return new CharPattern().withTest("javaIdentifierPart", (c, context) -> Character.isJavaIdentifierPart(c));
  }

  public static @NotNull CharPattern javaIdentifierStartCharacter() {
    return new CharPattern().withTest("javaIdentifierStart", (c, context) -> Character.isJavaIdentifierStart(c));
  }

  public static @NotNull CharPattern letterOrDigitCharacter() {
    return new CharPattern().withTest("letterOrDigit", (c, context) -> Character.isLetterOrDigit(c));
  }

  public static @NotNull CharPattern whitespaceCharacter() {
    return new CharPattern().withTest("whitespace", (c, context) -> Character.isWhitespace(c));
  }
}
