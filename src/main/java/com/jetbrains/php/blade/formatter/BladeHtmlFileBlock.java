/*
 * Root formatting block for a Blade file whose data language is HTML. Its children come from
 * TemplateXmlBlock and then pass through the structure-directive patching. When a new child is
 * added past the end and the last child is a directive structure block, child attributes are taken
 * from that block, so content typed after an open directive gets the directive's indent.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.psi.PsiElement;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.xml.template.formatter.TemplateXmlBlock;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class BladeHtmlFileBlock extends TemplateXmlBlock {
  /**
   * Held so buildChildren can hand the builder to the directive patching.
   */
  private final BladeFormattingModelBuilder myBuilder;

  BladeHtmlFileBlock(BladeFormattingModelBuilder builder, PsiElement dataElement, XmlFormattingPolicy xmlFormattingPolicy, Indent indent) {
    // Uses no wrap, a fresh alignment and the data element's full text range.
    super(builder, dataElement.getNode(), null, Alignment.createAlignment(), xmlFormattingPolicy, indent, dataElement.getTextRange());
    myBuilder = builder;
  }

  @Override
  protected List<Block> buildChildren() {
    List<Block> blocks = super.buildChildren();
    return BladeDirectiveFormattingStack.patchBlocksWithStructureDirectives(blocks, myBuilder);
  }

  @Override
  public @NotNull ChildAttributes getChildAttributes(int newChildIndex) {
    List<Block> subBlocks = getSubBlocks();

    // With 3 sub-blocks and newChildIndex 3, the last block is used, and it is asked for the index
    // equal to its own child count, which means appending at its end.
    if (!subBlocks.isEmpty() && newChildIndex >= subBlocks.size()) {
      Block lastBlock = subBlocks.get(subBlocks.size() - 1);

      if (lastBlock instanceof BladeDirectiveStructureBlock) {
        List<Block> lastBlockSubBlocks = lastBlock.getSubBlocks();

        return lastBlock.getChildAttributes(lastBlockSubBlocks.size());
      }
    }

    return super.getChildAttributes(newChildIndex);
  }
}
