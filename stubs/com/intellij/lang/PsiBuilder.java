// Stand-in for the IDE platform's PsiBuilder: feeds tokens to a parser and builds the tree from its markers.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiBuilder extends UserDataHolder {
  Project getProject();
  @NotNull CharSequence getOriginalText();
  void advanceLexer();
  @Nullable IElementType getTokenType();
  @Nullable String getTokenText();
  int getCurrentOffset();
  @Nullable IElementType lookAhead(int steps);
  @Nullable IElementType rawLookup(int steps);
  int rawTokenTypeStart(int steps);
  int rawTokenIndex();
  void remapCurrentToken(IElementType type);
  @NotNull Marker mark();
  void error(@NotNull String messageText);
  boolean eof();
  @NotNull ASTNode getTreeBuilt();
  void setDebugMode(boolean dbgMode);

  interface Marker {
    @NotNull Marker precede();
    void drop();
    void rollbackTo();
    void done(@NotNull IElementType type);
    void collapse(@NotNull IElementType type);
    void doneBefore(@NotNull IElementType type, @NotNull Marker before);
    void doneBefore(@NotNull IElementType type, @NotNull Marker before, @NotNull String errorMessage);
    void error(@NotNull String message);
    void errorBefore(@NotNull String message, @NotNull Marker before);
    void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right);
  }
}
