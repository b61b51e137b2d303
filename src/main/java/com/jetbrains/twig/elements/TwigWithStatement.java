package com.jetbrains.twig.elements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.twig.TwigTokenTypes;

import org.jetbrains.annotations.NotNull;

/**
 * A "with" block: a scope for the variables it is given; with "only" it sees no outer variables.
 */
public class TwigWithStatement extends TwigStatement {
  public TwigWithStatement(@NotNull ASTNode node) {
    super(node);
  }

  /** Whether the opening tag says "only". */
  public boolean hasOnly() {
    // The first child is taken to be the opening tag, and "only" counts only as a direct child of
    // it. A statement with no children has no "only".
    PsiElement tag = getFirstChild();
    return tag != null && tag.getNode().findChildByType(TwigTokenTypes.ONLY_KEYWORD) != null;
  }
}
