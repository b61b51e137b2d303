/*
 * A formatter block with no children that covers only part of one AST node's text, given as a
 * range relative to the node start and stored in absolute document offsets.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PhpSubSequenceBlock extends AbstractBlock {
  private final TextRange myTextRange;

  protected PhpSubSequenceBlock(final @NotNull ASTNode node, final @NotNull TextRange textRange) {
    super(node, null, null);
    // The relative range is shifted by the node's start offset: a node starting at 100 with range
    // (2,5) yields (102,105).
    myTextRange = textRange.shiftRight(myNode.getTextRange().getStartOffset());
  }

  protected List<Block> buildChildren() {
    return ContainerUtil.emptyList();
  }

  @Nullable
  public Spacing getSpacing(final @Nullable Block child1, final @NotNull Block child2) {
    return null;
  }

  public boolean isLeaf() {
    return false;
  }

  @NotNull
  public TextRange getTextRange() {
    return myTextRange;
  }

  @Override
  public String toString() {
    final int start = myNode.getTextRange().getStartOffset();
    // Subtracting the node start turns the absolute range back into indexes within the node's own
    // characters.
    return myNode.getChars().subSequence(myTextRange.getStartOffset() - start, myTextRange.getEndOffset() - start).toString();
  }
}
