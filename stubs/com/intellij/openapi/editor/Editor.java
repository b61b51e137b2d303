// Stand-in for the IDE platform's Editor: a document shown with a caret and a selection.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Editor extends UserDataHolder {
  @NotNull Document getDocument();

  @NotNull CaretModel getCaretModel();

  @NotNull SelectionModel getSelectionModel();

  @Nullable Project getProject();

  default boolean isViewer() { return !getDocument().isWritable(); }

  /**
   * Throws here, while the platform's editor always has scrolling, settings, markup and a
   * highlighter.
   */
  default @NotNull ScrollingModel getScrollingModel() { throw new UnsupportedOperationException("this editor does not scroll"); }

  default @NotNull com.intellij.openapi.editor.markup.MarkupModel getMarkupModel() {
    throw new UnsupportedOperationException("this editor keeps no highlighters");
  }

  default @NotNull com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme();
  }

  default @NotNull EditorSettings getSettings() { throw new UnsupportedOperationException("this editor has no settings"); }

  default @NotNull LogicalPosition offsetToLogicalPosition(int offset) {
    Document document = getDocument();
    int line = document.getLineNumber(offset);
    return new LogicalPosition(line, offset - document.getLineStartOffset(line));
  }

  default int logicalPositionToOffset(@NotNull LogicalPosition pos) {
    Document document = getDocument();
    if (pos.line >= document.getLineCount()) return document.getTextLength();
    return Math.min(document.getLineStartOffset(pos.line) + pos.column, document.getLineEndOffset(pos.line));
  }

  default @NotNull javax.swing.JComponent getComponent() { throw new UnsupportedOperationException("this editor is not shown"); }

  default @NotNull javax.swing.JComponent getContentComponent() { return getComponent(); }

  /** The height of a line: that of the shown component's font. */
  default int getLineHeight() {
    javax.swing.JComponent component = getContentComponent();
    return component.getFontMetrics(component.getFont()).getHeight();
  }

  /** The top of a visual line; the stand-in folds and wraps nothing, so lines have one height. */
  default int visualLineToY(int visualLine) { return visualLine * getLineHeight(); }

  /**
   * Always MAIN_EDITOR here; the platform's editor reports the kind it was created with.
   */
  default @NotNull EditorKind getEditorKind() { return EditorKind.MAIN_EDITOR; }

  default @NotNull com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    throw new UnsupportedOperationException("this editor has no highlighter");
  }
}
