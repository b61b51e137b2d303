// Stand-in for the IDE platform's XmlBlock: a formatting block of markup, built with a formatting policy, over a node or a range of it.
package com.intellij.psi.formatter.xml;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.formatter.common.AbstractBlock;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract here; the platform's XmlBlock is concrete and builds its children.
 */
public abstract class XmlBlock extends AbstractBlock {
  private final XmlFormattingPolicy myPolicy;
  private final Indent myIndent;
  private final TextRange myTextRange;

  protected XmlBlock(@NotNull ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment, XmlFormattingPolicy policy,
                     @Nullable Indent indent, @Nullable TextRange textRange) {
    super(node, wrap, alignment);
    myPolicy = policy;
    myIndent = indent;
    myTextRange = textRange;
  }

  public XmlFormattingPolicy getPolicy() { return myPolicy; }

  @Override public @Nullable Indent getIndent() { return myIndent; }

  @Override public @NotNull TextRange getTextRange() { return myTextRange != null ? myTextRange : super.getTextRange(); }
}
