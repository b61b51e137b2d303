// Stand-in for com.intellij.util.text.NameUtilCore: splits identifiers into words.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class NameUtilCore {
  private NameUtilCore() { }

  /**
   * "getHTMLParser2" gives "get", "HTML", "Parser", "2"; every other character (such as "_") is a word of
   * its own.
   */
  public static String @NotNull [] splitNameIntoWords(@NotNull String name) {
    List<String> words = new ArrayList<>();
    int index = 0;
    while (index < name.length()) {
      int next = nextWord(name, index);
      words.add(name.substring(index, next));
      index = next;
    }
    return words.toArray(new String[0]);
  }

  /** The words without the ones made of spaces only. */
  public static String @NotNull [] nameToWords(@NotNull String name) {
    List<String> words = new ArrayList<>();
    for (String word : splitNameIntoWords(name)) {
      if (!word.isBlank()) words.add(word);
    }
    return words.toArray(new String[0]);
  }

  public static int nextWord(@NotNull String text, int start) {
    if (!Character.isLetterOrDigit(text.charAt(start))) return start + 1;
    int i = start;
    while (i < text.length() && Character.isDigit(text.charAt(i))) i++;
    if (i > start) return i;
    while (i < text.length() && Character.isUpperCase(text.charAt(i))) i++;
    if (i > start + 1) {
      // an abbreviation: its last capital starts the next word when a lower-case letter follows
      if (i < text.length() && Character.isLowerCase(text.charAt(i))) i--;
      return i;
    }
    while (i < text.length() && Character.isLetter(text.charAt(i)) && !Character.isUpperCase(text.charAt(i))) i++;
    return Math.max(i, start + 1);
  }
}
