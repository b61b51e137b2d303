// Stand-in for the IDE platform's TemplateXmlBlock: a block of markup in a template file; over the file, its children are the template blocks and the markup between them, and over one line of markup text it is a leaf (the markup is not parsed further).
package com.intellij.xml.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.formatter.xml.XmlBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class TemplateXmlBlock extends XmlBlock {
  private final AbstractXmlTemplateFormattingModelBuilder myBuilder;

  public TemplateXmlBlock(AbstractXmlTemplateFormattingModelBuilder builder, ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment,
                          XmlFormattingPolicy policy, @Nullable Indent indent, @Nullable TextRange textRange) {
    super(node, wrap, alignment, policy, indent, textRange);
    myBuilder = builder;
  }

  /** One line of the markup node's text. */
  TemplateXmlBlock(@NotNull ASTNode markupNode, @NotNull TextRange line, @Nullable Indent indent) {
    this(null, markupNode, null, null, null, indent, line);
  }

  /** Over a node of the file: the template blocks in its range merged with the markup between them; a line of markup has none. */
  @Override
  protected List<Block> buildChildren() {
    return myBuilder == null ? EMPTY : myBuilder.buildDataLanguageChildren(this);
  }

  @Override public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) { return null; }
  @Override public @NotNull ChildAttributes getChildAttributes(int newChildIndex) { return new ChildAttributes(Indent.getNoneIndent(), null); }
  @Override public boolean isLeaf() { return getSubBlocks().isEmpty(); }

  @Override
  public String toString() { return getClass().getSimpleName() + " " + getTextRange(); }
}
