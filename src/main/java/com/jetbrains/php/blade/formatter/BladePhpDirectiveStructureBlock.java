package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.template.formatter.IndentInheritingBlock;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Formats a Blade PHP Directive structure, e.g. 
 * 
 * <pre>
 *   @if (count($records) === 1)
 *     I have one record!
 *   @elseif (count($records) > 1)
 *     I have multiple records!
 *   @else
 *     I don't have any records!
 *   @endif
 * </pre>
 * 
 * Applies a {@link Indent#getNormalIndent()} to the PHP directive content.
 */
final class BladePhpDirectiveStructureBlock extends AbstractBlock implements IndentInheritingBlock {

  /**
   * Used only to report an unexpected first child.
   */
  private static final Logger LOG = Logger.getInstance(BladePhpDirectiveStructureBlock.class);

  private Indent myInheritedIndent;

  BladePhpDirectiveStructureBlock(@NotNull final ASTNode node, Indent indent) {
    super(node, null, null);
    myInheritedIndent = indent;
  }

  /**
   * Lets a parent template block replace the indent given at construction.
   */
  @Override
  public void setIndent(Indent indent) {
    myInheritedIndent = indent;
  }

  @Override
  protected List<Block> buildChildren() {
    final ArrayList<Block> blocks = new ArrayList<>();

    // The first child must be a directive; any other type is logged but processing still
    // continues.
    ASTNode results = myNode.getFirstChildNode();
    LOG.assertTrue(results.getElementType() == BladeElementTypes.DIRECTIVE, results.getElementType());
    final BladeLeafBlock phpDirectiveBlock = new BladeLeafBlock(results, null);
    blocks.add(phpDirectiveBlock);

    ASTNode next = FormatterUtil.getNextNonWhitespaceSibling(results);
    if (next == null) {
      return blocks;
    }
    
    IElementType type = next.getElementType();

    // the directive's content is indented
    if (type == BladeTokenTypes.PHP_DIRECTIVE_CONTENT) {
      blocks.add(new BladeLeafBlock(next, Indent.getNormalIndent()));
    }
    // this is an else statement, there are children that belong to this
    else if (type == BladeElementTypes.DIRECTIVE) {
      blocks.add(new BladeLeafBlock(next, null));
      
      // there will be further conditions!
      return blocks;
    }

    // else, endif, etc
    next = FormatterUtil.getNextNonWhitespaceSibling(next);
    if (next == null) {
      return blocks;
    }

    blocks.add(new BladeLeafBlock(next, Indent.getNoneIndent()));

    return blocks;
  }

  @Override
  public Indent getIndent() {
    // Falls back to the base indent when a null indent was inherited.
    return myInheritedIndent != null ? myInheritedIndent : super.getIndent();
  }

  @Nullable
  @Override
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    return null;
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int index) {
    // New lines typed inside this block start with no indent.
    return new ChildAttributes(Indent.getNoneIndent(), null);
  }

  @Override
  public boolean isLeaf() {
    return false;
  }
}
