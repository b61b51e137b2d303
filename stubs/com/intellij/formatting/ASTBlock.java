// Stand-in for the IDE platform's ASTBlock: a formatting block over one AST node.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

public interface ASTBlock extends Block {
  @Nullable ASTNode getNode();

  static @Nullable ASTNode getNode(@Nullable Block block) {
    return block instanceof ASTBlock ? ((ASTBlock)block).getNode() : null;
  }

  static @Nullable IElementType getElementType(@Nullable Block block) {
    ASTNode node = getNode(block);
    return node == null ? null : node.getElementType();
  }

  static @Nullable PsiElement getPsiElement(@Nullable Block block) {
    ASTNode node = getNode(block);
    return node == null ? null : node.getPsi();
  }
}
