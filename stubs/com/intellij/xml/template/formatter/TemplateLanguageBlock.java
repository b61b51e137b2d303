// Stand-in for the IDE platform's TemplateLanguageBlock: a block of a template language's node; its children are template blocks and blocks of the markup text between them.
package com.intellij.xml.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class TemplateLanguageBlock extends AbstractBlock {
  private final AbstractXmlTemplateFormattingModelBuilder myBuilder;
  private final CodeStyleSettings mySettings;
  private final XmlFormattingPolicy myXmlFormattingPolicy;
  private final Indent myIndent;

  protected TemplateLanguageBlock(@NotNull AbstractXmlTemplateFormattingModelBuilder builder, @NotNull ASTNode node, @Nullable Wrap wrap,
                                  @Nullable Alignment alignment, CodeStyleSettings settings, XmlFormattingPolicy xmlFormattingPolicy,
                                  @Nullable Indent indent) {
    super(node, wrap, alignment);
    myBuilder = builder;
    mySettings = settings;
    myXmlFormattingPolicy = xmlFormattingPolicy;
    myIndent = indent;
  }

  /** The spacing between this block and a template block that follows it. */
  protected abstract @Nullable Spacing getSpacing(TemplateLanguageBlock adjacentBlock);

  /** The indent of a child node of this block's node. */
  protected @NotNull Indent getChildIndent(@NotNull ASTNode childNode) {
    return Indent.getNoneIndent();
  }

  /** The alignment of a child node's block. */
  protected @Nullable Alignment createChildAlignment(@NotNull ASTNode childNode) {
    return null;
  }

  /** The wrap of a child node's block. */
  protected @Nullable Wrap createChildWrap(@NotNull ASTNode childNode) {
    return null;
  }

  /**
   * Template children become template blocks, markup and outer-language text becomes blocks of its lines; white space gets
   * none. A markup child is seen as a node of markup text (as the markup language's tree would give it) when its indent is
   * asked for.
   */
  @Override
  protected List<Block> buildChildren() {
    List<Block> blocks = new ArrayList<>();
    for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getTextLength() == 0 || child.getText().isBlank()) continue;
      if (myBuilder.isMarkup(child)) {
        ASTNode markupText = new com.intellij.psi.impl.source.tree.LeafPsiElement(com.intellij.psi.xml.XmlElementType.XML_TEXT, child.getText());
        Block markup = myBuilder.createMarkupBlock(child, getChildIndent(markupText), myXmlFormattingPolicy);
        if (markup != null) blocks.add(markup);
      }
      else {
        blocks.add(myBuilder.createTemplateLanguageBlock(child, mySettings, myXmlFormattingPolicy, getChildIndent(child),
                                                         createChildAlignment(child), createChildWrap(child)));
      }
    }
    return blocks;
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    if (child1 instanceof TemplateLanguageBlock && child2 instanceof TemplateLanguageBlock) {
      return ((TemplateLanguageBlock)child1).getSpacing((TemplateLanguageBlock)child2);
    }
    return null;
  }

  @Override public @Nullable Indent getIndent() { return myIndent; }

  @Override
  public @NotNull ChildAttributes getChildAttributes(int newChildIndex) {
    return new ChildAttributes(Indent.getNoneIndent(), null);
  }

  public @NotNull AbstractXmlTemplateFormattingModelBuilder getBuilder() { return myBuilder; }

  public CodeStyleSettings getSettings() { return mySettings; }

  public XmlFormattingPolicy getXmlFormattingPolicy() { return myXmlFormattingPolicy; }
}
