// Stand-in for the IDE platform's TypedHandler: the default handling of typed characters, here the step over a closing parenthesis.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public final class TypedHandler {
  private TypedHandler() {
  }

  /** A ')' typed right before a ')' moves the caret over it instead of adding one; true when that happened. */
  public static boolean handleRParen(@NotNull Editor editor, @NotNull FileType fileType, char charTyped) {
    if (charTyped != ')') return false;
    int offset = editor.getCaretModel().getOffset();
    CharSequence text = editor.getDocument().getCharsSequence();
    if (offset < text.length() && text.charAt(offset) == ')') {
      editor.getCaretModel().moveToOffset(offset + 1);
      return true;
    }
    return false;
  }
}
