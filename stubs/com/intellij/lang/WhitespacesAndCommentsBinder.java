// Stand-in for the IDE platform's WhitespacesAndCommentsBinder: decides where a node's edge falls among the whitespace and comments next to it.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

@FunctionalInterface
public interface WhitespacesAndCommentsBinder {
  interface TokenTextGetter {
    @NotNull CharSequence get(int i);
  }

  /** Returns how many of the given whitespace and comment tokens the edge is placed after (0 = before all of them). */
  int getEdgePosition(@NotNull List<? extends IElementType> tokens, boolean atStreamEdge, @NotNull TokenTextGetter getter);
}
