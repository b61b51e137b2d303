/*
 * Works out indentation and spacing for Smarty nodes inside the XML template formatter.
 * getChildIndent decides how far a child is indented under its parent block, using getTagName to
 * read each tag's name and shouldIndent to keep branch tags level with their opening tag. The
 * two-argument getSpacing forces a line-feed rule only next to XML tag blocks and leaves every
 * other pair of children to the defaults.
 */
package com.jetbrains.smarty.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.intellij.xml.template.formatter.TemplateLanguageBlock;
import com.intellij.xml.template.formatter.TemplateXmlTagBlock;
import com.jetbrains.smarty.SmartyLanguage;
import com.jetbrains.smarty.lang.SmartyTokenTypes;
import com.jetbrains.smarty.lang.psi.SmartyCompositeElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartyBlock extends TemplateLanguageBlock {
  protected SmartyBlock(AbstractXmlTemplateFormattingModelBuilder builder,
                        @NotNull ASTNode node,
                        @Nullable Wrap wrap,
                        @Nullable Alignment alignment,
                        CodeStyleSettings settings,
                        XmlFormattingPolicy xmlFormattingPolicy,
                        Indent indent) {
    super(builder, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
  }

  @NotNull
  protected Indent getChildIndent(@NotNull ASTNode childASTNode) {
    IElementType elementType = getNode().getElementType();
    IElementType childElementType = childASTNode.getElementType();
    // This language check comes before the element-type checks, so markup nested in a Smarty tag
    // is indented even when the parent is not a TAG.
    if (childASTNode.getPsi().getLanguage() != SmartyLanguage.INSTANCE ||
        childElementType == SmartyCompositeElementTypes.INCLUDE_TAG) {
      return Indent.getNormalIndent();
    }

    if (elementType == SmartyCompositeElementTypes.TAG) {
      if (childElementType == SmartyCompositeElementTypes.TAG) {
        final String thisName = getTagName(getNode());
        final String childName = getTagName(childASTNode);
        if (thisName != null) {
          if (childName == null) {
            return Indent.getNormalIndent();
          }
          // Example: with parent "if" and child "else", shouldIndent returns false, so else lines
          // up with its if instead of being pushed one level in.
          final Indent indent = shouldIndent(thisName, childName) ? Indent.getNormalIndent() : Indent.getNoneIndent();
          //noinspection ConstantConditions
          return indent;
        }
      }
      else if (childElementType == SmartyTokenTypes.COMMENT) {
        return Indent.getNormalIndent();
      }
    }
    //noinspection ConstantConditions
    return Indent.getNoneIndent();
  }

  protected Spacing getSpacing(TemplateLanguageBlock adjacentBlock) {
    return null;
  }

  @Nullable
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // A null first child means child2 has no left neighbour, so no spacing rule is imposed.
    if (child1 == null) return null;
    if ((child2 instanceof TemplateXmlTagBlock) || (child1 instanceof TemplateXmlTagBlock)) {
      // Zero to zero spaces, with existing line breaks kept and no blank lines kept; under
      // dependent line-feed spacing a line break is required whenever this block's own text range
      // spans more than one line.
      return Spacing.createDependentLFSpacing(0, 0, getTextRange(), true, 0);
    }
    return null;
  }

  @Nullable
  private static String getTagName(@NotNull ASTNode node) {
    IElementType elementType = node.getElementType();
    if (elementType != SmartyCompositeElementTypes.TAG) {
      return null;
    }
    ASTNode child = node.getFirstChildNode();
    while (child != null) {
      IElementType childElementType = child.getElementType();
      if (childElementType == SmartyTokenTypes.PREDEFINED_FUNCTION) {
        return child.getText();
      }
      child = child.getTreeNext();
    }
    return null;
  }

  /**
   * The comparison is exact and case-sensitive, and only the pairs if/else, if/elseif and
   * for/forelse are exempt from indenting.
   */
  private static boolean shouldIndent(final String parentTag, final String childTag) {
    if ("if".equals(parentTag) && ("else".equals(childTag) || "elseif".equals(childTag))) {
      return false;
    }
    if ("for".equals(parentTag) && "forelse".equals(childTag)) {
      return false;
    }
    return true;
  }
}
