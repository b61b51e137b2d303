// Stand-in for the IDE platform's Document: the editable text of a file, with line lookups and range markers.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface Document {
  @NotNull String getText();

  default @NotNull String getText(@NotNull TextRange range) { return range.substring(getText()); }

  @NotNull CharSequence getCharsSequence();

  default @NotNull CharSequence getImmutableCharSequence() { return getText(); }

  int getTextLength();

  int getLineCount();

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  void insertString(int offset, @NotNull CharSequence s);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, @NotNull CharSequence s);

  void setText(@NotNull CharSequence text);

  @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset);

  /** A marker of the range; with surviveOnExternalChange it would also outlive a reload from disk (not told apart here). */
  default @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset, boolean surviveOnExternalChange) {
    return createRangeMarker(startOffset, endOffset);
  }

  default @NotNull RangeMarker createRangeMarker(@NotNull TextRange range) {
    return createRangeMarker(range.getStartOffset(), range.getEndOffset());
  }

  /**
   * Always true here; the platform's document reports false when it is read-only.
   */
  default boolean isWritable() { return true; }

  long getModificationStamp();

  default void addDocumentListener(@NotNull com.intellij.openapi.editor.event.DocumentListener listener) {
    // Throws here; the platform's document adds the listener.
    throw new UnsupportedOperationException("this document tells no listeners");
  }

  default void removeDocumentListener(@NotNull com.intellij.openapi.editor.event.DocumentListener listener) {
  }

  /** Adds the listener until the parent is disposed. */
  default void addDocumentListener(@NotNull com.intellij.openapi.editor.event.DocumentListener listener, @NotNull com.intellij.openapi.Disposable parentDisposable) {
    addDocumentListener(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> removeDocumentListener(listener));
  }

  default int getLineSeparatorLength(int line) { return line < getLineCount() - 1 ? 1 : 0; }
}
