/*
 * Composite formatting block giving its children a continuation indent, enforced on them when a
 * line break follows any node on the first-child path below the parent node.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.webcore.formatter.CompositeBlock;
import com.intellij.webcore.formatter.SpacingStrategy;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChainBlock extends CompositeBlock {
  /**
   * First child of the parent; null makes isInlineChainSequence false, so the indent is enforced.
   */
  @Nullable private final ASTNode myRefNode;

  public PhpChainBlock(@NotNull ASTNode parentNode,  @NotNull List<Block> childBlocks, @NotNull SpacingStrategy spacingStrategy) {
    super(childBlocks, spacingStrategy, null);

    myRefNode = parentNode.getFirstChildNode();
  }

  @Nullable
  @Override
  public Indent getIndent() {
    return Indent.getIndent(Indent.Type.CONTINUATION, false, !isInlineChainSequence(myRefNode));
  }

  /**
   * Descends through first children: for $a followed by a newline before ->b(), the whitespace
   * after $a returns false, while reaching a leaf returns true.
   */
  private static boolean isInlineChainSequence(@Nullable final ASTNode refNode) {
    if (refNode != null) {
      ASTNode next = refNode.getTreeNext();
      if (next != null && next.getPsi() instanceof PsiWhiteSpace && next.textContains('\n')) return false;
      final ASTNode firstChild = refNode.getFirstChildNode();

      if (firstChild != null) return isInlineChainSequence(firstChild);
    } else {
      return false;
    }

    return true;
  }
}
