// Stand-in for the IDE platform's TailType: what completion adds after an inserted item.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;

public abstract class TailType {
  /** Adds the tail at the offset and gives the offset after it. */
  public abstract int processTail(Editor editor, int tailOffset);

  /** Moves the caret to the offset plus the shift and gives the new caret offset. */
  protected static int moveCaret(Editor editor, int tailOffset, int delta) {
    int offset = tailOffset + delta;
    editor.getCaretModel().moveToOffset(offset);
    return offset;
  }
}
