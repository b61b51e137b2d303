/*
 * Builds the formatting block tree for Blade templates by mixing blocks for the HTML data language
 * with blocks for Blade template nodes. Template nodes become block kinds chosen by element type.
 * Before the superclass merges markup and template blocks, HTML text and comment blocks that hold
 * Blade pieces are opened up so those pieces sit directly among the markup blocks. Injection-host
 * root blocks are flattened into their children. Block lists for synthetic blocks, and for the
 * HTML file block's children, pass through
 * BladeDirectiveFormattingStack.patchBlocksWithStructureDirectives first.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.SyntheticBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.intellij.xml.template.formatter.FragmentedTemplateException;
import com.intellij.xml.template.formatter.TemplateXmlBlock;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladeFileImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeFormattingModelBuilder extends AbstractXmlTemplateFormattingModelBuilder {

  @Override
  public Block createDataLanguageRootBlock(PsiElement dataElement,
                                           Language outerLanguage,
                                           CodeStyleSettings settings,
                                           final XmlFormattingPolicy xmlFormattingPolicy,
                                           @NotNull PsiFile psiFile,
                                           final Indent indent) {

    // Only a whole file in an XML-kind language gets the Blade HTML root block, and HTML counts
    // because of isKindOf; any other data element falls back to the default root.
    if (dataElement instanceof PsiFile && outerLanguage.isKindOf(XMLLanguage.INSTANCE)) {
      return new BladeHtmlFileBlock(this, dataElement, xmlFormattingPolicy, indent);
    }

    return super.createDataLanguageRootBlock(dataElement, outerLanguage, settings, xmlFormattingPolicy, psiFile, indent);
  }


  protected Block createTemplateLanguageBlock(final ASTNode treeElement,
                                              final CodeStyleSettings settings,
                                              final XmlFormattingPolicy xmlFormattingPolicy,
                                              final Indent indent,
                                              @Nullable final Alignment alignment,
                                              @Nullable final Wrap wrap) {

    // The type checks are exclusive, and any node that is not a PHP fragment, directive block or
    // injection host becomes a childless leaf.
    if (treeElement.getElementType() == BladeElementTypes.PHP_FRAGMENT) {
      return new BladePhpBlock(treeElement, settings, indent);
    }

    //  For `@if`, `@section` ...
    if (treeElement.getElementType() == BladeElementTypes.PHP_DIRECTIVE_BLOCK) {
      return new BladePhpDirectiveStructureBlock(treeElement, indent);
    }

    // buildTemplateLanguageBlocksInside later replaces this root block with its own sub-blocks.
    if (treeElement.getElementType() == BladeElementTypes.INJECTION_HOST) {
      return new BladeRootBlock(treeElement, indent, settings);
    }

    return new BladeLeafBlock(treeElement, indent);
  }

  @Override
  protected SyntheticBlock createSyntheticBlock(List<Block> subBlocks,
                                                Block parent,
                                                Indent indent,
                                                XmlFormattingPolicy policy,
                                                Indent childIndent) {
    // The list is reassigned so the superclass builds the synthetic block from the patched list
    // and not from the raw one.
    subBlocks = BladeDirectiveFormattingStack.patchBlocksWithStructureDirectives(subBlocks, this);

    return super.createSyntheticBlock(subBlocks, parent, indent, policy, childIndent);
  }

  @Override
  protected boolean isTemplateFile(PsiFile file) {
    return file instanceof BladeFileImpl;
  }

  @Override
  public boolean isOuterLanguageElement(PsiElement element) {
    IElementType type = element.getNode().getElementType();
    return (type == BladeElementTypes.BLADE_OUTER_TYPE);
  }

  @Override
  public boolean isMarkupLanguageElement(PsiElement element) {
    IElementType theType = element.getNode().getElementType();
    return (theType == BladeElementTypes.INJECTABLE_TEMPLATE_HTML);
  }

  @Override
  public List<Block> mergeWithTemplateBlocks(List<Block> blocks,
                                             CodeStyleSettings settings,
                                             XmlFormattingPolicy xmlFormattingPolicy,
                                             Indent childrenIndent) throws FragmentedTemplateException {

    // Each markup block is swapped for its patched replacements or kept as itself, in order; for
    // example [div, text(a, {{x}}), p] becomes [div, a, {{x}}, p] when the text block contains a
    // Blade element.
    @SuppressWarnings("UnstableApiUsage")
    List<Block> patched = ContainerUtil.flatMap(blocks, markupBlock -> {
      TemplateXmlBlock templateXmlBlock = ObjectUtils.tryCast(markupBlock, TemplateXmlBlock.class);

      if (templateXmlBlock != null) {
        List<Block> patchedSubBlocks = getPatchedBlocksToAdd(templateXmlBlock);

        if (patchedSubBlocks != null) {
          return patchedSubBlocks;
        }
      }

      return ContainerUtil.newArrayList(markupBlock);
    });

    return super.mergeWithTemplateBlocks(patched, settings, xmlFormattingPolicy, childrenIndent);
  }

  @Override
  protected List<Block> buildTemplateLanguageBlocksInside(@NotNull PsiFile templateFile,
                                                          @NotNull TextRange range,
                                                          CodeStyleSettings settings,
                                                          XmlFormattingPolicy xmlFormattingPolicy,
                                                          Indent childrenIndent)
    throws FragmentedTemplateException {
    List<Block> blocks = super.buildTemplateLanguageBlocksInside(templateFile, range, settings, xmlFormattingPolicy, childrenIndent);

    // Root blocks are spliced out so their children become direct siblings of the other template
    // blocks.
    return ContainerUtil.flatMap(blocks, b -> b instanceof BladeRootBlock ?
                                              b.getSubBlocks() :
                                              ContainerUtil.newArrayList(b));
  }

  /**
   * Covers both ordinary XML text and raw HTML text, such as script or style content.
   */
  private static boolean isTextNode(IElementType elementType) {
    return elementType == XmlElementType.XML_TEXT || elementType == XmlElementType.HTML_RAW_TEXT;
  }

  /**
   * Returns the blocks that replace the given markup block, or null to keep it unchanged; only
   * non-leaf text blocks and XML comments can be replaced.
   */
  @Nullable
  private static List<Block> getPatchedBlocksToAdd(@NotNull TemplateXmlBlock block) {
    // A leaf text block has no sub-blocks to expose, so it is kept as it is.
    if (isTextNode(block.getNode().getElementType()) && !block.isLeaf()) {
      List<Block> blocks = block.getSubBlocks();
      // Only hand out the sub-blocks if at least one of them is a Blade element
      boolean hasBladeElement = blocks.stream()
        .map(b -> ObjectUtils.doIfCast(b, ASTBlock.class, astBlock -> astBlock.getNode()))
        .filter(Objects::nonNull)
        .anyMatch((n) -> BladeLanguage.INSTANCE == n.getElementType().getLanguage());
      return hasBladeElement ? blocks : null;
    }

    if (block.getNode().getElementType() != XmlElementType.XML_COMMENT) return null;

    List<Block> subBlocks = block.getSubBlocks();
    if (subBlocks.isEmpty()) return null;

    // Runs of consecutive non-Blade children collect in acc and are wrapped in one SyntheticBlock
    // with no child indent, while each Blade leaf stands alone; children [a, b, L, c] become
    // [Synthetic(a, b), L', Synthetic(c)].
    ArrayList<Block> patched = new ArrayList<>(subBlocks.size());
    ArrayList<Block> acc = new ArrayList<>();

    for (Block subBlock : subBlocks) {
      BladeLeafBlock bladeLeafBlock = ObjectUtils.tryCast(subBlock, BladeLeafBlock.class);
      if (bladeLeafBlock != null) {
        if (!acc.isEmpty()) {
          patched
            .add(new SyntheticBlock(acc, block, block.getIndent(), block.getPolicy(), Indent.getNoneIndent()));
          // A new list is needed because the previous one now belongs to the synthetic block.
          acc = new ArrayList<>();
        }

        // Recreate the Blade leaf with the comment block's indent
        patched.add(new BladeLeafBlock(bladeLeafBlock.getNode(), block.getIndent()));
      }
      else {
        acc.add(subBlock);
      }
    }

    // Flushes a trailing run of non-Blade children that no Blade leaf followed.
    if (!acc.isEmpty()) {
      patched.add(new SyntheticBlock(acc, block, block.getIndent(), block.getPolicy(), Indent.getNoneIndent()));
    }

    return patched;
  }
}
