/*
 * Groups the blocks of a Blade section's content into one composite block so the whole group can
 * be indented as a unit. The static factory creates the group only for a non-empty list and adds
 * it to the caller's list. Its own indent starts as the normal indent and can be replaced by the
 * template formatter, while new children get no indent of their own.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.xml.template.formatter.CompositeTemplateBlock;
import com.intellij.xml.template.formatter.IndentInheritingBlock;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link com.intellij.xml.template.formatter.CompositeTemplateBlock} that applies indent to section content and to new
 * lines inside a section's content.
 */
final class BladeSectionContentBlock extends CompositeTemplateBlock implements IndentInheritingBlock {
  
  /**
   * Starts as a normal indent, so section content sits one level in unless setIndent replaces it.
   */
  private Indent myInheritedIndent = Indent.getNormalIndent();

  public static void flushToBladeSectionContentBlock(@Nullable List<Block> sectionContents,
                                                     @NotNull final List<? super Block> listToAddTo) {
    // A null or empty content list adds nothing, so no empty group block is created.
    if (sectionContents != null) {
      if (!sectionContents.isEmpty()) {
        listToAddTo.add(new BladeSectionContentBlock(sectionContents));
      }
    }
  }
  
  private BladeSectionContentBlock(List<Block> sectionContents) {
    super(sectionContents);
  }

  @Override
  public void setIndent(Indent indent) {
    myInheritedIndent = indent;
  }

  @Override
  public Indent getIndent() {
    // A null set through setIndent falls back to the inherited composite indent.
    return myInheritedIndent != null ? myInheritedIndent : super.getIndent();
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int index) {
    // New lines typed inside the section get no extra indent beyond the group's own indent.
    return new ChildAttributes(Indent.getNoneIndent(), null);
  }
}
