// Stand-in for the IDE platform's ASTNode: a node of the syntax tree.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ASTNode extends UserDataHolder {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  @NotNull IElementType getElementType();
  @NotNull String getText();
  @NotNull CharSequence getChars();
  boolean textContains(char c);
  int getStartOffset();
  int getTextLength();
  @NotNull TextRange getTextRange();
  ASTNode getTreeParent();
  ASTNode getFirstChildNode();
  ASTNode getLastChildNode();
  ASTNode getTreeNext();
  ASTNode getTreePrev();
  ASTNode @NotNull [] getChildren(@Nullable TokenSet filter);
  void addChild(@NotNull ASTNode child);
  void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore);
  void removeChild(@NotNull ASTNode child);
  void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild);
  @Nullable ASTNode findLeafElementAt(int offset);
  @Nullable ASTNode findChildByType(@NotNull IElementType type);
  @Nullable ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor);
  @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet);
  @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet, @Nullable ASTNode anchor);
  PsiElement getPsi();
  <T extends PsiElement> T getPsi(@NotNull Class<T> clazz);
}
