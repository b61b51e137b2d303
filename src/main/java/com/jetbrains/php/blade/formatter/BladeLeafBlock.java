/*
 * Childless formatting block for a single node with an indent set by the caller and no wrap,
 * alignment or spacing rules, so the formatter only places it and never looks inside it.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.formatter.common.AbstractBlock;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeLeafBlock extends AbstractBlock {
  private final Indent myIndent;

  protected BladeLeafBlock(@NotNull ASTNode node, Indent indent) {
    // Wrap and alignment are both null; only the indent passed in affects placement.
    super(node, null, null);

    myIndent = indent;
  }

  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @Override
  protected List<Block> buildChildren() {
    return Collections.emptyList();
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // There are no children, so there is no spacing to constrain between them.
    return null;
  }

  @Override
  public boolean isLeaf() {
    // Forced to true, so even a node that has children is treated as one unit.
    return true;
  }
}
