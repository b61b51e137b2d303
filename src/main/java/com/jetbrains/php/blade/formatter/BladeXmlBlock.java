/*
 * Copies a template XML block's node, wrap, alignment, policy, indent and text range, but reports
 * a child list supplied by the caller instead of building its own.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.intellij.xml.template.formatter.TemplateXmlBlock;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class BladeXmlBlock extends TemplateXmlBlock {

  private final List<Block> myChildren;

  BladeXmlBlock(AbstractXmlTemplateFormattingModelBuilder builder, TemplateXmlBlock delegate, List<Block> children) {
    super(builder, delegate.getNode(), delegate.getWrap(), delegate.getAlignment(), delegate.getPolicy(), delegate.getIndent(), delegate.getTextRange());
    myChildren = children;
  }

  @Override
  protected List<Block> buildChildren() {
    // The list given to the constructor is returned as stored, without copying, so later changes
    // to it show up as this block's children.
    return myChildren;
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
    return super.getSpacing(child1, child2);
  }
}
