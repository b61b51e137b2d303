// Stand-in for the IDE platform's EditorModificationUtil: text edits made at an editor's caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class EditorModificationUtil {
  private EditorModificationUtil() { }

  /** Inserts the text at the caret (replacing the selection), optionally moving the caret past it; gives the caret offset. */
  public static int insertStringAtCaret(@NotNull Editor editor, @NotNull String s, boolean toProcessOverwriteMode, boolean movePointerToEnd) {
    // toProcessOverwriteMode is ignored in this stub; the platform's method replaces following
    // characters when the editor is in overwrite mode.
    SelectionModel selection = editor.getSelectionModel();
    int offset = editor.getCaretModel().getOffset();
    if (selection.hasSelection()) {
      offset = selection.getSelectionStart();
      editor.getDocument().deleteString(offset, selection.getSelectionEnd());
      selection.removeSelection();
    }
    editor.getDocument().insertString(offset, s);
    if (movePointerToEnd) editor.getCaretModel().moveToOffset(offset + s.length());
    return editor.getCaretModel().getOffset();
  }

  /** Inserts the text at the caret and moves the caret past it. */
  public static int insertStringAtCaret(@NotNull Editor editor, @NotNull String s, boolean toProcessOverwriteMode) {
    return insertStringAtCaret(editor, s, toProcessOverwriteMode, true);
  }

  /** Inserts the text at the caret and moves the caret that many characters from where the text starts. */
  public static int insertStringAtCaret(@NotNull Editor editor, @NotNull String s, boolean toProcessOverwriteMode, int caretShift) {
    SelectionModel selection = editor.getSelectionModel();
    int start = selection.hasSelection() ? selection.getSelectionStart() : editor.getCaretModel().getOffset();
    insertStringAtCaret(editor, s, toProcessOverwriteMode, false);
    editor.getCaretModel().moveToOffset(start + caretShift);
    return editor.getCaretModel().getOffset();
  }

  public static int insertStringAtCaret(@NotNull Editor editor, @NotNull String s) {
    return insertStringAtCaret(editor, s, false, true);
  }

  /** Moves the caret by the given number of characters. */
  public static void moveCaretRelatively(@NotNull Editor editor, int caretShift) {
    editor.getCaretModel().moveToOffset(editor.getCaretModel().getOffset() + caretShift);
  }
}
