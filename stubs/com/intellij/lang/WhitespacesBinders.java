// Stand-in for the IDE platform's WhitespacesBinders: the common edge binders.
package com.intellij.lang;

import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public final class WhitespacesBinders {
  public static final WhitespacesAndCommentsBinder DEFAULT_LEFT_BINDER = (tokens, atStreamEdge, getter) -> tokens.size();
  public static final WhitespacesAndCommentsBinder DEFAULT_RIGHT_BINDER = (tokens, atStreamEdge, getter) -> 0;
  public static final WhitespacesAndCommentsBinder GREEDY_LEFT_BINDER = (tokens, atStreamEdge, getter) -> 0;
  public static final WhitespacesAndCommentsBinder GREEDY_RIGHT_BINDER = (tokens, atStreamEdge, getter) -> tokens.size();

  private WhitespacesBinders() { }

  /** Binds the node's start to the last of the leading tokens that is in the given set, taking everything after it. */
  public static @NotNull WhitespacesAndCommentsBinder leadingCommentsBinder(@NotNull TokenSet commentTypes) {
    return (tokens, atStreamEdge, getter) -> {
      for (int i = 0; i < tokens.size(); i++) {
        if (commentTypes.contains(tokens.get(i))) return i;
      }
      return tokens.size();
    };
  }

  /** Binds the node's end after the last of the trailing tokens that is in the given set. */
  public static @NotNull WhitespacesAndCommentsBinder trailingCommentsBinder(@NotNull TokenSet commentTypes) {
    return (tokens, atStreamEdge, getter) -> {
      for (int i = tokens.size() - 1; i >= 0; i--) {
        if (commentTypes.contains(tokens.get(i))) return i + 1;
      }
      return 0;
    };
  }
}
