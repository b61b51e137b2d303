// Stand-in for the IDE platform's ASTWrapperPsiElement: the plain PSI element over a syntax-tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class ASTWrapperPsiElement extends ASTDelegatePsiElement {
  private final ASTNode myNode;

  public ASTWrapperPsiElement(@NotNull ASTNode node) { myNode = node; }

  @Override public @NotNull ASTNode getNode() { return myNode; }
}
