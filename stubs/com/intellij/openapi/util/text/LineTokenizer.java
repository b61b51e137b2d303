// Stand-in for com.intellij.openapi.util.text.LineTokenizer: splits text into lines at \n, \r\n and \r.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class LineTokenizer {
  private LineTokenizer() { }

  public static String @NotNull [] tokenize(@NotNull CharSequence chars, boolean includeSeparators) {
    return tokenize(chars, includeSeparators, true);
  }

  /**
   * The lines of the text; with includeSeparators each line keeps its separator; with skipLastEmptyLine a
   * separator at the very end does not start another, empty line.
   */
  public static String @NotNull [] tokenize(@NotNull CharSequence chars, boolean includeSeparators, boolean skipLastEmptyLine) {
    List<String> lines = new ArrayList<>();
    int length = chars.length();
    int lineStart = 0;
    int i = 0;
    while (i < length) {
      char c = chars.charAt(i);
      if (c == '\n' || c == '\r') {
        int separatorEnd = c == '\r' && i + 1 < length && chars.charAt(i + 1) == '\n' ? i + 2 : i + 1;
        lines.add(chars.subSequence(lineStart, includeSeparators ? separatorEnd : i).toString());
        lineStart = i = separatorEnd;
      }
      else {
        i++;
      }
    }
    if (lineStart < length || !skipLastEmptyLine || lines.isEmpty()) {
      lines.add(chars.subSequence(lineStart, length).toString());
    }
    return lines.toArray(new String[0]);
  }

  public static String @NotNull [] tokenize(char @NotNull [] chars, boolean includeSeparators) {
    return tokenize(new String(chars), includeSeparators);
  }

  public static String @NotNull [] tokenize(char @NotNull [] chars, boolean includeSeparators, boolean skipLastEmptyLine) {
    return tokenize(new String(chars), includeSeparators, skipLastEmptyLine);
  }
}
