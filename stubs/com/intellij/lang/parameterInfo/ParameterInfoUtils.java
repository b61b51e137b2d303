// Stand-in for the IDE platform's ParameterInfoUtils: which argument of a list the caret is in.
package com.intellij.lang.parameterInfo;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public final class ParameterInfoUtils {
  private ParameterInfoUtils() {
  }

  /**
   * The number of delimiters among the list's own children that end at or before the offset; -1 when the offset is outside
   * the list and the white space after it (where a caret after a last delimiter and a space is).
   */
  public static int getCurrentParameterIndex(@NotNull ASTNode argList, int offset, @NotNull IElementType delimiterType) {
    int start = argList.getTextRange().getStartOffset();
    int end = argList.getTextRange().getEndOffset();
    for (ASTNode next = argList.getTreeNext(); next != null && next.getText().isBlank(); next = next.getTreeNext()) {
      end = next.getTextRange().getEndOffset();
    }
    // The platform gives -1 only before the list; this also after it.
    if (offset < start || offset > end) return -1;
    int index = 0;
    for (ASTNode child = argList.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getTextRange().getEndOffset() > offset) break;
      if (child.getElementType() == delimiterType) index++;
    }
    return index;
  }
}
