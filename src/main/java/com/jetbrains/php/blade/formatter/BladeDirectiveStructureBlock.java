/*
 * Wraps the flat list built by BladeDirectiveFormattingStack, for a finished or still-open
 * directive structure, as one composite block with no indent of its own. The static factories skip
 * null or empty lists. A structure counts as complete once it has at least two children and ends
 * in a BladeLeafBlock, the closing directive. Indentation of new children and line breaks around
 * content depend on that state.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.template.formatter.CompositeTemplateBlock;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block representing `if`-`else`-`endif` blade directive methods.
 */
final class BladeDirectiveStructureBlock extends CompositeTemplateBlock {

  static void flushToBladeDirectiveStructureBlock(@Nullable List<Block> contentBlocks, @NotNull List<? super Block> listToAddTo) {
    if (contentBlocks != null && !contentBlocks.isEmpty()) {
      listToAddTo.add(new BladeDirectiveStructureBlock(contentBlocks));
    }
  }

  static void flushToBladeDirectiveStructureBlockToContent(@Nullable List<Block> contentBlocks, @NotNull BladeDirectiveFormattingStack stack) {
    if (contentBlocks != null && !contentBlocks.isEmpty()) {
      stack.addContentBlock(new BladeDirectiveStructureBlock(contentBlocks));
    }
  }

  private BladeDirectiveStructureBlock(List<Block> sectionContents) {
    super(sectionContents);
  }

  @Override
  public Indent getIndent() {
    return Indent.getNoneIndent();
  }

  @Override
  public @NotNull ChildAttributes getChildAttributes(int newChildIndex) {
    List<Block> subBlocks = getSubBlocks();

    // When appending past the end, a new child inside an unclosed structure is indented, while one
    // after the closing directive is not.
    if (newChildIndex >= subBlocks.size()) {
      if (isOpen(subBlocks)) {
        return new ChildAttributes(Indent.getNormalIndent(true), null);
      }
      else {
        return new ChildAttributes(Indent.getNoneIndent(), null);
      }
    }
    else {
      // Child 0 is the opening directive and stays at the structure's indent; every later child
      // gets a normal indent relative to this block.
      return new ChildAttributes(newChildIndex == 0 ? Indent.getNoneIndent() : Indent.getNormalIndent(true), null);
    }
  }

  private static boolean isOpen(List<Block> subBlocks) {
    return subBlocks.size() < 2 || !(subBlocks.get(subBlocks.size() - 1) instanceof BladeLeafBlock);
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
    // An open structure imposes no spacing on its children.
    if (isIncomplete()) {
      return null;
    }

    // A directive and the content next to it are kept at least one line break apart, with up to
    // one blank line preserved.
    if (child1 instanceof BladeLeafBlock && child2 instanceof BladeSectionContentBlock) {
      return createLF();
    }
    else if (child1 instanceof BladeSectionContentBlock && child2 instanceof BladeLeafBlock) {
      return getSpacingAfterDirectiveContent(child1);
    }
    else {
      return null;
    }
  }

  private static @Nullable Spacing getSpacingAfterDirectiveContent(@NotNull Block content) {
    Block lastContentChild = ContainerUtil.getLastItem(content.getSubBlocks());
    BladePhpBlock phpBlock = ObjectUtils.tryCast(lastContentChild, BladePhpBlock.class);

    // Only a trailing BladePhpBlock is checked, and its last leaf is reached by following last
    // children down.
    if (phpBlock != null) {
      ASTNode node = getLastLeaf(phpBlock.getNode());

      if (node != null && node.getText().endsWith("\n")) {
        // content already ends with a line break
        return null;
      }
    }

    return createLF();
  }

  private static @NotNull Spacing createLF() {
    return Spacing.createSpacing(0, 0, 1, true, 1);
  }

  private static @Nullable ASTNode getLastLeaf(@NotNull ASTNode node) {
    ASTNode lastChild = node.getLastChildNode();

    return lastChild == null ? node : getLastLeaf(lastChild);
  }

  @Override
  public boolean isIncomplete() {
    return isOpen(getSubBlocks());
  }
}
