package com.jetbrains.twig;

import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps Twig delimiters in step on Backspace: deleting the second char of "{%", "{{" or "{#" also
 * deletes its mirror in the closing "%}", "}}" or "#}" of the same tag.
 */
public class TwigBackspaceHandler extends BackspaceHandlerDelegate {
  /**
   * Each delimiter char with the char that mirrors it at the other end: a brace with the opposite
   * brace, '%' and '#' with themselves.
   */
  public static final Map<Character, Character> MIRROR_CHARS = Map.of('{', '}', '}', '{', '%', '%', '#', '#');

  /**
   * This is set by beforeCharDeleted and used and reset by charDeleted. -1 means there is no
   * mirror to delete.
   */
  private int myMirrorOffset = -1;

  /**
   * Offset just past the end delimiter (the mirror of {@code c} followed by '}') that closes the
   * tag in which the caret stands at {@code offset}, or -1 when another tag opens first or the text
   * ends.
   */
  public static int getEndDelimiterOffset(@NotNull Editor editor, char c, int offset) {
    Character mirror = MIRROR_CHARS.get(c);
    if (mirror == null) return -1;
    CharSequence text = editor.getDocument().getCharsSequence();
    // Example: for "{% a %}" with the caret at 2 and c '%', the scan finds "%}" at 5 and returns
    // 7.
    for (int i = Math.max(offset, 0); i + 1 < text.length(); i++) {
      char at = text.charAt(i);
      // "{{", "{%" or "{#" opens another tag first, so the current tag has no end delimiter to
      // sync.
      if (at == '{' && MIRROR_CHARS.containsKey(text.charAt(i + 1)) && text.charAt(i + 1) != '}') return -1;
      if (at == mirror && text.charAt(i + 1) == '}') return i + 2;
    }
    return -1;
  }

  @Override
  public void beforeCharDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
    myMirrorOffset = -1;
    // '}' is excluded because it is never the second char of a start delimiter.
    if (!(file.getViewProvider() instanceof TwigFileViewProvider) || c == '}' || !MIRROR_CHARS.containsKey(c) ||
        !TwigSmartKeysConfiguration.getInstance().isSyncDelimiterEditing()) {
      return;
    }
    int offset = editor.getCaretModel().getOffset();
    Document document = editor.getDocument();
    // only the second char of a start delimiter has a mirror
    if (offset < 2 || document.getCharsSequence().charAt(offset - 2) != '{') return;
    int end = getEndDelimiterOffset(editor, c, offset);
    // This stores the offset of the mirror char: 5 for "{% a %}".
    if (end > 0) myMirrorOffset = end - 2;
  }

  @Override
  public boolean charDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
    if (myMirrorOffset < 0) return false;
    // the deleted char stood before the mirror, which moved one to the left
    int mirror = myMirrorOffset - 1;
    myMirrorOffset = -1;
    // In the example, deleting the '%' at 1 moves the mirror to 4, and this deletes it. Returning
    // true tells the caller the deletion was handled.
    editor.getDocument().deleteString(mirror, mirror + 1);
    return true;
  }
}
