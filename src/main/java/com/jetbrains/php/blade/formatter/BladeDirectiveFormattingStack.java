/*
 * Regroups a flat list of formatting blocks so that each Blade structure directive ends up inside
 * one BladeDirectiveStructureBlock, together with its continuation branches, their content and the
 * closing directive. Blocks are fed in order to addBlock, which matches directive leaves against a
 * stack of open structures. Any other block becomes content of the innermost open branch or, when
 * nothing is open, a top-level result. XML blocks with children are rebuilt recursively, each with
 * its own fresh stack. flushBlocks must run last, because it closes whatever is still open and
 * returns the final list.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.Block;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.formatter.xml.ReadOnlyBlock;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.util.containers.Stack;
import com.intellij.xml.template.formatter.TemplateXmlBlock;
import com.jetbrains.php.blade.parser.BladeDirectiveStructureData;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Forms {@link Block}s using `if`-`else`-`endif` blade directive methods.
 */
class BladeDirectiveFormattingStack {

  /**
   * Open structures, with the innermost on top; when a structure finishes, its block becomes
   * content of the one below it.
   */
  private final Stack<BlockData> myDataStack = new Stack<>();
  /**
   * Top-level blocks seen while no structure was open, kept in input order.
   */
  private final List<Block> myResultingBlocks = new ArrayList<>();
  private static final TokenSet SWITCH_BRANCHES = TokenSet.create(BladeTokenTypes.CASE_DIRECTIVE, BladeTokenTypes.DEFAULT_DIRECTIVE);


  static List<Block> patchBlocksWithStructureDirectives(List<? extends Block> contents,
                                                        final BladeFormattingModelBuilder builder) {
    BladeDirectiveFormattingStack stack = new BladeDirectiveFormattingStack();

    for (Block content : contents) {
      stack.addBlock(content, builder);
    }
    return stack.flushBlocks();
  }

  /**
   * Only a DIRECTIVE leaf is checked, using the token type of its first child. If the stack does
   * not take it, it falls through and is stored as ordinary content like any other block.
   */
  private void addBlock(Block block, BladeFormattingModelBuilder builder) {

    if (block instanceof BladeLeafBlock &&
        BladeElementTypes.DIRECTIVE == (((BladeLeafBlock)block).getNode().getElementType())) {
      ASTNode firstChildNode = ((BladeLeafBlock)block).getNode().getFirstChildNode();

      if (firstChildNode != null) {
        IElementType elementType = firstChildNode.getElementType();

        if (addTypedBlock(elementType, firstChildNode.getPsi(), block)) {
          return;
        }
      }
    }
    else if (block instanceof TemplateXmlBlock && ((TemplateXmlBlock)block).getSubBlocks().size() > 0) {
      if (((TemplateXmlBlock)block).getNode().getElementType() == XmlElementType.XML_ATTRIBUTE_VALUE) {
        // attribute values are kept as they are
        block = new ReadOnlyBlock(((TemplateXmlBlock)block).getNode());
      }
      else {
        // Sub-blocks are patched with a separate stack, so a structure never spans an XML element
        // boundary.
        block = new BladeXmlBlock(builder, (TemplateXmlBlock)block,
                                  patchBlocksWithStructureDirectives(((TemplateXmlBlock)block).getSubBlocks(), builder));
      }
    }

    addContentBlock(block);
  }

  /**
   * Content goes to the deepest branch of the top structure through BlockData's child chain. The
   * structure block factories call this as well as addBlock.
   */
  void addContentBlock(Block block) {
    if (myDataStack.isEmpty()) {
      myResultingBlocks.add(block);
    }
    else {
      myDataStack.peek().addContentBlock(block);
    }
  }

  /**
   * Returns true when the directive was consumed as a closer, a continuation or a new opener;
   * false leaves it to be added as content.
   */
  private boolean addTypedBlock(IElementType elementType, @NotNull PsiElement furtherPsi, Block block) {
    if (!myDataStack.isEmpty()) {
      BlockData prev = myDataStack.peek();

      if (BladeTokenTypes.ENDSWITCH_DIRECTIVE == elementType && SWITCH_BRANCHES.contains(prev.myType)) {
        // endswitch after the last branch: close the branch first
        myDataStack.pop();
        BladeDirectiveStructureBlock.flushToBladeDirectiveStructureBlockToContent(prev.flushResult(null), this);
        // An endswitch with nothing left on the stack is kept as plain content.
        if (myDataStack.isEmpty()) {
          return false;
        }
        prev = myDataStack.peek();
      }

      // Closing and continuing are tested against the deepest branch of the top structure. Take
      // @if, A, @else, B, @endif, where @else continues @if and @endif closes @else. The finished
      // list is @if, content A, @else, content B, @endif.
      if (prev.isClosed(elementType)) {
        myDataStack.pop();
        BladeDirectiveStructureBlock.flushToBladeDirectiveStructureBlockToContent(prev.flushResult(block), this);
        return true;
      }

      if (prev.tryToContinue(elementType, block)) {
        return true;
      }
    }

    // A continuation or a switch branch with nothing open to attach to still opens its own
    // structure, as long as its parent is a directive element.
    PsiElement parent = furtherPsi.getParent();

    if (parent instanceof BladePsiDirective &&
        (BladeDirectiveStructureData.isContinued(elementType) ||
         SWITCH_BRANCHES.contains(elementType) ||
         BladeDirectiveStructureData.isToBeClosed(elementType, (BladePsiDirective)parent))) {
      myDataStack.push(new BlockData(elementType, block));
      return true;
    }

    return false;
  }

  /**
   * Unclosed structures are flushed without a closing block and nested into the one below. The
   * bottom one is appended after the top-level blocks, which keeps input order because everything
   * after its opener already went into it.
   */
  private List<Block> flushBlocks() {
    List<Block> res = new ArrayList<>(myResultingBlocks);

    while (!myDataStack.isEmpty()) {
      BlockData prev = myDataStack.pop();
      List<Block> structureElements = prev.flushResult(null);

      if (!myDataStack.isEmpty()) {
        BladeDirectiveStructureBlock.flushToBladeDirectiveStructureBlockToContent(structureElements, this);
      }
      else {
        BladeDirectiveStructureBlock.flushToBladeDirectiveStructureBlock(structureElements, res);
      }
    }
    return res;
  }

  /**
   * One structure branch, holding its opening directive, its content and, through myChildData, the
   * following branch. Only the last branch in the chain takes content, continuations and the
   * closing check.
   */
  private static final class BlockData {
    private final IElementType myType;
    private final Block myOpeningBlock;
    private final List<Block> myContentBlocks = new ArrayList<>();
    private BlockData myChildData;

    private BlockData(IElementType type, Block openingBlock) {
      myType = type;
      myOpeningBlock = openingBlock;
    }

    public boolean tryToContinue(@NotNull IElementType type, Block block) {
      if (myChildData != null) {
        return myChildData.tryToContinue(type, block);
      }

      boolean res = BladeDirectiveStructureData.continues(type, myType) ||
                    SWITCH_BRANCHES.contains(myType) && SWITCH_BRANCHES.contains(type);

      if (res) {
        myChildData = new BlockData(type, block);
      }
      return res;
    }

    public void addContentBlock(Block block) {
      if (myChildData != null) {
        myChildData.addContentBlock(block);
      }
      else {
        myContentBlocks.add(block);
      }
    }

    public boolean isClosed(IElementType type) {
      if (myChildData != null) {
        return myChildData.isClosed(type);
      }
      return BladeDirectiveStructureData.closes(type, myType);
    }

    /**
     * Flattens the chain into the opener, its content wrapped as section content, then the next
     * branch's output, so the closing block lands after the last branch.
     */
    public List<Block> flushResult(@Nullable Block closingDirectiveBlock) {
      List<Block> res = new ArrayList<>();
      res.add(myOpeningBlock);
      BladeSectionContentBlock.flushToBladeSectionContentBlock(myContentBlocks, res);

      if (myChildData != null) {
        res.addAll(myChildData.flushResult(closingDirectiveBlock));
      }
      else if (closingDirectiveBlock != null) {
        res.add(closingDirectiveBlock);
      }

      return res;
    }
  }
}
