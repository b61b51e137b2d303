/*
 * Formats the `elseif` keyword as two sub-blocks, "else" and "if", so that the formatter can
 * control the gap between them. The constructor asserts that the node is the elseif token.
 * buildChildren then splits its six characters at offset 4. getSpacing forces exactly one space
 * between the halves under the SEPARATE style, turning `elseif` into `else if`. It leaves the text
 * untouched when the parent uses the colon syntax, where the split form is not valid PHP, or under
 * any other style.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.util.SmartList;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpElseIfBlock extends PhpBlock {
  protected PhpElseIfBlock(AbstractXmlTemplateFormattingModelBuilder builder,
                           @NotNull ASTNode node,
                           @Nullable Wrap wrap, @Nullable Alignment alignment,
                           CodeStyleSettings settings, XmlFormattingPolicy xmlFormattingPolicy,
                           Indent indent) {
    super(builder, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
    assert PhpPsiUtil.isOfType(node, PhpTokenTypes.kwELSEIF);
  }

  @Override
  protected List<Block> buildChildren() {
    Block block1 = new PhpSubSequenceBlock(myNode, TextRange.create(0, 4));
    Block block2 = new PhpSubSequenceBlock(myNode, TextRange.create(4, 6));

    return new SmartList<>(block1, block2);
  }

  @Override
  public boolean isLeaf(){
    // Reporting a non-leaf makes the formatter request the children and ask getSpacing about the
    // gap between them.
    return false;
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    if (child1 instanceof PhpSubSequenceBlock && child2 instanceof PhpSubSequenceBlock) {
      if (myCustomPhpSettings.ELSE_IF_STYLE == PhpCodeStyleSettings.ElseIfStyle.SEPARATE &&
          myNode.getTreeParent().findChildByType(PhpTokenTypes.opCOLON) == null) {
        // Min and max of one space, no line feeds and no kept line breaks, so the two words always
        // end up on one line.
        return Spacing.createSpacing(1, 1, 0, false, 0);
      } else {
        return Spacing.getReadOnlySpacing();
      }
    }
    // Null leaves any other pair of blocks to default spacing.
    return null;
  }
}
