// Stand-in for the IDE platform's DocumentUtil: offset and line helpers over documents.
package com.intellij.util;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public final class DocumentUtil {
  private DocumentUtil() {
  }

  public static boolean isValidOffset(int offset, @NotNull Document document) {
    return offset >= 0 && offset <= document.getTextLength();
  }

  /** The range of the line's text, without its line break. */
  public static @NotNull com.intellij.openapi.util.TextRange getLineTextRange(@NotNull Document document, int line) {
    return com.intellij.openapi.util.TextRange.create(document.getLineStartOffset(line), document.getLineEndOffset(line));
  }

  public static int getLineStartOffset(int offset, @NotNull Document document) {
    return document.getLineStartOffset(document.getLineNumber(offset));
  }

  public static int getLineEndOffset(int offset, @NotNull Document document) {
    return document.getLineEndOffset(document.getLineNumber(offset));
  }
}
