/*
 * Builds the top-level blocks of a Blade file by turning each child node into a block chosen by
 * its element type. PHP fragments get a block formatted through PHP injection, directive
 * structures get their own structure block, and any other non-whitespace node becomes a leaf.
 * Every block gets the same indent.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.template.formatter.CompositeTemplateBlock;
import com.jetbrains.php.blade.parser.BladeElementTypes;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BladeRootBlock extends CompositeTemplateBlock {
  
  protected BladeRootBlock(@NotNull final ASTNode node, Indent indent, CodeStyleSettings settings) {
    // The blocks are computed in a static helper because they must exist before the super
    // constructor call.
    super(getSubBlocks(node, indent, settings));
  }
  
  @NotNull
  private static List<@NotNull Block> getSubBlocks(@NotNull final ASTNode node, Indent indent, CodeStyleSettings settings) {
      return ContainerUtil.mapNotNull(node.getChildren(null), c -> {
        if (c.getElementType() == BladeElementTypes.PHP_FRAGMENT) {
            return new BladePhpBlock(c, settings, indent);
        }
        if (c.getElementType() == BladeElementTypes.PHP_DIRECTIVE_BLOCK) {
           return new BladePhpDirectiveStructureBlock(c, indent);
        }
        else if (!FormatterUtil.containsWhiteSpacesOnly(c) && c.getElementType() != BladeElementTypes.INJECTABLE_TEMPLATE_HTML) {
          return new BladeLeafBlock(c, indent);
        }
        return null;
      });
  }
}
