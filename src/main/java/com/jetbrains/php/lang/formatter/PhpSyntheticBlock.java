/*
 * Groups a run of consecutive PhpBlocks under one parent block whose range spans the first through
 * the last child. The constructor reads the first child's indent, rewrites every child's indent,
 * then builds spacing and alignment processors for the first child's parent AST node. Spacing
 * queries go to the spacing processor, and the alignment processor is exposed through
 * ProcessorContainer.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.templateLanguages.BlockWithParent;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSyntheticBlock implements Block, PhpAlignmentProcessor.ProcessorContainer {
  private final List<Block> myChildBlocks;
  private final TextRange myTextRange;
  private final Indent myIndent;
  private final PhpCodeStyleSettings myPhpSettings;
  private final PhpSpacingProcessor mySpacingProcessor;
  private final PhpAlignmentProcessor myAlignmentProcessor;

  protected PhpSyntheticBlock(List<Block> childBlocks, final CodeStyleSettings settings, @NotNull XmlFormattingPolicy xmlFormattingPolicy) {
    // The first and last children are read below, so an empty list would fail there if assertions
    // are disabled.
    assert childBlocks.size() > 0 : "Attempt to create an empty PhpSyntheticBlock";

    myPhpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);

    myChildBlocks = childBlocks;
    final Block startBlock = myChildBlocks.get(0);
    final Block endBlock = myChildBlocks.get(myChildBlocks.size() - 1);
    // Children are expected in document order: children at (10,15) and (20,30) give a range of
    // (10,30).
    myTextRange = new TextRange(startBlock.getTextRange().getStartOffset(), endBlock.getTextRange().getEndOffset());
    // This must run before processIndents, which overwrites the first child's indent, so the group
    // keeps the indent it had.
    myIndent = startBlock.getIndent();
    processIndents(childBlocks);

    // Both processors work against this parent AST node, and this block is passed in as the
    // alignment processor's container.
    final ASTNode parentNode = ((PhpBlock) startBlock).getNode().getTreeParent();
    mySpacingProcessor = new PhpSpacingProcessor(parentNode, settings.getCommonSettings(PhpLanguage.INSTANCE), myPhpSettings,
                                                 xmlFormattingPolicy);
    myAlignmentProcessor =
      new PhpAlignmentProcessor(this, parentNode, settings.getCommonSettings(PhpLanguage.INSTANCE), myPhpSettings);
  }

  /**
   * Changes each child's indent in place, so the children's own indents afterwards depend on
   * INDENT_CODE_IN_PHP_TAGS.
   */
  private void processIndents(List<Block> childBlocks) {
    // PHP tags and non-lazy group statements are never indented; other blocks follow INDENT_CODE_IN_PHP_TAGS
    for (Block childBlock : childBlocks) {

      // When assertions are disabled, a non-PhpBlock child fails instead at the cast below with a
      // ClassCastException.
      assert childBlock instanceof PhpBlock : "PhpSyntheticBlock must contain only PhpBlocks, found " + childBlock.getClass();

      if (
        PhpPsiUtil.isOfType(((PhpBlock)childBlock).getNode(), PhpTokenTypes.PHP_OPENING_TAG,
                            PhpTokenTypes.PHP_ECHO_OPENING_TAG,
                            PhpTokenTypes.PHP_CLOSING_TAG,
                            PhpElementTypes.NON_LAZY_GROUP_STATEMENT)
        ) {
        ((PhpBlock)childBlock).setIndent(Indent.getNoneIndent());
      }
      else
      {
        ((PhpBlock)childBlock).setIndent(myPhpSettings.INDENT_CODE_IN_PHP_TAGS ? Indent.getNormalIndent() : Indent.getNoneIndent());
      }
    }
  }

  @NotNull
  public TextRange getTextRange() {
    return myTextRange;
  }

  @NotNull
  public List<Block> getSubBlocks() {
    return myChildBlocks;
  }

  @Nullable
  public Wrap getWrap() {
    return null;
  }

  @Nullable
  public Indent getIndent() {
    return myIndent;
  }

  @Nullable
  public Alignment getAlignment() {
    return null;
  }

  @Nullable
  public Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
    // Spacing between children is decided by the processor built for the first child's parent
    // node.
    return mySpacingProcessor.getSpacing(child1, child2);
  }

  @NotNull
  public ChildAttributes getChildAttributes(int newChildIndex) {
    // A child inserted at any index gets the same indent rule as the non-tag children, with no
    // alignment.
    return new ChildAttributes(
      myPhpSettings.INDENT_CODE_IN_PHP_TAGS ? Indent.getNormalIndent() : Indent.getNoneIndent(),
      null
    );
  }

  public boolean isIncomplete() {
    return false;
  }

  public boolean isLeaf() {
    return false;
  }

  public PhpAlignmentProcessor getAlignmentProcessor() {
    return myAlignmentProcessor;
  }

  // synthetic blocks keep no parent
  public BlockWithParent getParent() {
    return null;
  }

  public void setParent(final BlockWithParent newParent) {
    // parent is not tracked
  }
}
