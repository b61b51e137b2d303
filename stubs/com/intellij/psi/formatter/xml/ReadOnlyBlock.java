// Stand-in for the IDE platform's ReadOnlyBlock: a leaf block over a node whose text the formatter leaves as it is.
package com.intellij.psi.formatter.xml;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.formatter.common.AbstractBlock;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class ReadOnlyBlock extends AbstractBlock {
  public ReadOnlyBlock(@NotNull ASTNode node) {
    super(node, null, null);
  }

  @Override protected List<Block> buildChildren() { return EMPTY; }
  @Override public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) { return null; }
  @Override public boolean isLeaf() { return true; }
}
