/*
 * Formats the markup blocks of a template that mixes XML or HTML with PHP. A child inserted right
 * after a PhpBlock takes its attributes from that block. The spacing between PHP synthetic blocks
 * and XML blocks keeps the author's line breaks.
 */
package com.jetbrains.php.lang.formatter;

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
import com.intellij.psi.formatter.xml.XmlTagBlock;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.intellij.xml.template.formatter.TemplateXmlBlock;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpXmlBlock extends TemplateXmlBlock {
  public PhpXmlBlock(AbstractXmlTemplateFormattingModelBuilder builder,
                     ASTNode node,
                     Wrap wrap,
                     Alignment alignment,
                     XmlFormattingPolicy policy,
                     Indent indent,
                     TextRange textRange) {
    super(builder, node, wrap, alignment, policy, indent, textRange);
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(int newChildIndex) {
    final List<Block> childBlockList = getSubBlocks();

    // Index 0 has no previous child, and newChildIndex - 1 must be a valid index into the
    // sub-block list before it is read.
    if (newChildIndex > 0 && newChildIndex - 1 < childBlockList.size() &&
        childBlockList.get(newChildIndex - 1) instanceof PhpBlock) {
      return ChildAttributes.DELEGATE_TO_PREV_CHILD;
    }

    ChildAttributes attributes = super.getChildAttributes(newChildIndex);

    return attributes;
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
    if ((child1 instanceof PhpSyntheticBlock && (child2 instanceof XmlBlock || child2 instanceof XmlTagBlock)) ||
        (child2 instanceof PhpSyntheticBlock && (child1 instanceof XmlBlock || child1 instanceof XmlTagBlock))) {
      // At 0 to Integer.MAX_VALUE spaces with no forced line feed and line breaks kept, the
      // formatter leaves the whitespace at a PHP/markup boundary as written. Only blank lines
      // beyond the policy limit are trimmed.
      return Spacing.createSpacing(0, Integer.MAX_VALUE, 0, true, getPolicy().getKeepBlankLines());
    }

    return super.getSpacing(child1, child2);
  }
}
