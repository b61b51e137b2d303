/*
 * Builds the formatter block tree for PHP files that mix PHP code with HTML markup, on top of the
 * XML template formatting builder. It tells the base builder which files count as templates and
 * which elements are outer or markup parts. It also chooses a block class for each PHP node and
 * creates PhpXmlBlock for markup. After merging, afterMerge regroups each run of PHP blocks that
 * starts at an opening tag into one PhpSyntheticBlock, so a PHP tag section sits as a single unit
 * between markup blocks. createPhpSyntheticBlock also makes the synthetic block the parent of
 * every grouped child that accepts a parent.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.templateLanguages.BlockWithParent;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFormattingModelBuilder extends AbstractXmlTemplateFormattingModelBuilder {

  @Override
  protected boolean isTemplateFile(PsiFile file) {
    return file instanceof PhpFile;
  }

  @Override
  public boolean isOuterLanguageElement(PsiElement element) {
    return PhpPsiUtil.isOfType(element, PhpElementTypes.PHP_OUTER_TYPE);
  }

  @Override
  public boolean isMarkupLanguageElement(PsiElement element) {
    return PhpPsiUtil.isOfType(element, PhpElementTypes.HTML);
  }

  @Override
  protected Block createTemplateLanguageBlock(ASTNode node,
                                              CodeStyleSettings settings,
                                              XmlFormattingPolicy xmlFormattingPolicy,
                                              Indent indent,
                                              @Nullable Alignment alignment,
                                              @Nullable Wrap wrap) {
    IElementType nodeType = node.getElementType();
    // Only double- or single-quoted literals that actually contain a line break get the splitting
    // block, so each line can be kept apart; single-line literals fall through to a plain
    // PhpBlock.
    if ((nodeType == PhpTokenTypes.STRING_LITERAL || nodeType == PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE) &&
        node.textContains('\n')) {
      return new PhpMultilineStringLiteralBlock(this, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
    }
    else if (nodeType == PhpTokenTypes.kwELSEIF) {
      // The elseif keyword gets its own block class; every other PHP node becomes a PhpBlock.
      return new PhpElseIfBlock(this, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
    }
    return new PhpBlock(this, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
  }

  @Override
  protected List<Block> afterMerge(List<Block> originalBlocks,
                                   boolean templateOnly,
                                   CodeStyleSettings settings,
                                   @NotNull XmlFormattingPolicy xmlFormattingPolicy) {
    List<Block> rearrangedBlocks = new ArrayList<>();

    // When only template (PHP) blocks are present, a lone block is returned as it is, and two or
    // more are all wrapped into one synthetic block.
    if (templateOnly) {
      if (originalBlocks.size() == 1) {
        // Nothing changes
        return originalBlocks;
      }

      // Create synthetic XmlBlock
      rearrangedBlocks.add(createPhpSyntheticBlock(originalBlocks, settings, xmlFormattingPolicy));
      return rearrangedBlocks;
    }

    // Create synthetic XmlBlocks
    // E.g: move <? ?> { <? ?> }

    List<Block> groupedBlocks = null;
    // A non-null groupedBlocks means a group opened by a PHP opening tag is still collecting
    // blocks.
    for (Block block : originalBlocks) {
      if (block instanceof PhpBlock php) {
        // Create new group
        ASTNode node = php.getNode();
        // Both the plain opening tag and the echo opening tag start a fresh group.
        if (node.getElementType() == PhpTokenTypes.PHP_OPENING_TAG || node.getElementType() == PhpTokenTypes.PHP_ECHO_OPENING_TAG) {
          groupedBlocks = new ArrayList<>();
        }

        if (groupedBlocks != null) {
          // Group it
          groupedBlocks.add(php);

          // Add SyntheticBlock in case when is <? ?> only
          if (node.getElementType() == PhpTokenTypes.PHP_CLOSING_TAG &&
              addPhpSyntheticBlock(rearrangedBlocks, groupedBlocks, settings, xmlFormattingPolicy)) {
            groupedBlocks = null;
          }
        }
        else {
          // Without grouping
          rearrangedBlocks.add(php);
        }
      }
      else {
        // Add SyntheticBlock in case when { <? ?> ...
        if (addPhpSyntheticBlock(rearrangedBlocks, groupedBlocks, settings, xmlFormattingPolicy)) {
          groupedBlocks = null;
        }

        rearrangedBlocks.add(block);
      }
    }

    // Flushes a group that was never closed by a closing tag or by a following markup block, so
    // its blocks are not dropped.
    addPhpSyntheticBlock(rearrangedBlocks, groupedBlocks, settings, xmlFormattingPolicy);

    return rearrangedBlocks;
  }

  /**
   * Returns true only when a group was present and emitted, which tells the caller to reset its
   * group to null.
   */
  private static boolean addPhpSyntheticBlock(@NotNull List<Block> rearrangedBlocks,
                                              @Nullable List<Block> groupedBlocks,
                                              @NotNull CodeStyleSettings settings,
                                              @NotNull XmlFormattingPolicy xmlFormattingPolicy) {
    if (groupedBlocks != null) {
      PhpSyntheticBlock phpSyntheticBlock = createPhpSyntheticBlock(groupedBlocks, settings, xmlFormattingPolicy);
      rearrangedBlocks.add(phpSyntheticBlock);
      return true;
    }

    return false;
  }

  private static PhpSyntheticBlock createPhpSyntheticBlock(List<Block> originalBlocks,
                                                           CodeStyleSettings settings,
                                                           @NotNull XmlFormattingPolicy xmlFormattingPolicy) {
    PhpSyntheticBlock phpSyntheticBlock = new PhpSyntheticBlock(originalBlocks, settings, xmlFormattingPolicy);

    // Re-parenting the grouped children lets them report the synthetic block as their parent
    // instead of the block they were created under.
    for (Block block : originalBlocks) {
      if (block instanceof BlockWithParent) {
        ((BlockWithParent)block).setParent(phpSyntheticBlock);
      }
    }
    return phpSyntheticBlock;
  }

  @Override
  protected XmlBlock createXmlBlock(final ASTNode node,
                                    final @Nullable Wrap wrap,
                                    final @Nullable Alignment alignment,
                                    final XmlFormattingPolicy policy,
                                    final @Nullable Indent indent,
                                    final @Nullable TextRange textRange) {
    // Markup nodes get PhpXmlBlock, which receives this builder along with wrap, alignment, indent
    // and text range.
    return new PhpXmlBlock(this, node, wrap, alignment, policy, indent, textRange);
  }
}
