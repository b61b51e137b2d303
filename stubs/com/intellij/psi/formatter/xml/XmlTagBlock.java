// Stand-in for the IDE platform's XmlTagBlock: the block of a markup tag (markup is laid out as text here, so none is built of this class).
package com.intellij.psi.formatter.xml;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract here; the platform's is concrete.
 */
public abstract class XmlTagBlock extends XmlBlock {
  protected XmlTagBlock(@NotNull ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment, XmlFormattingPolicy policy,
                        @Nullable Indent indent, @Nullable TextRange textRange) {
    super(node, wrap, alignment, policy, indent, textRange);
  }
}
