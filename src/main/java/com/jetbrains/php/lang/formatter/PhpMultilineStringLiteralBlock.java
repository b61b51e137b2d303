/*
 * Reads the literal's characters once and cuts them into PhpSubSequenceBlock pieces, one per quote
 * character and one per run of text between quotes or line breaks. It marks the spacing between
 * pieces as read-only, so the formatter leaves the text inside the literal as it is.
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
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates a separate block for each character sequence between line breaks and for each quote character.
 */
public class PhpMultilineStringLiteralBlock extends PhpBlock {

  protected PhpMultilineStringLiteralBlock(final AbstractXmlTemplateFormattingModelBuilder phpFormattingModelBuilder,
                                           @NotNull final ASTNode node,
                                           final @Nullable Wrap wrap,
                                           final @Nullable Alignment alignment,
                                           final CodeStyleSettings settings,
                                           final XmlFormattingPolicy xmlFormattingPolicy,
                                           final Indent indent) {
    super(phpFormattingModelBuilder, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
  }

  protected List<Block> buildChildren() {
    final List<Block> childBlocks = new ArrayList<>();
    CharSequence chars = myNode.getChars();
    int length = chars.length();
    int startOffset = 0;
    // Tracing "a\nb" with its quotes (length 5): [0,1) for the quote, [1,2) for a, then [2,4) for
    // the newline and b when the closing quote is reached, then [4,5); no tail remains.
    for (int i = 0; i < length; i++) {
      char c = chars.charAt(i);
      switch (c) {
        case '"':
        case '\'':
          if (i > startOffset) {
            childBlocks.add(new PhpSubSequenceBlock(myNode, new TextRange(startOffset, i)));
          }
          childBlocks.add(new PhpSubSequenceBlock(myNode, new TextRange(i, i+1)));
          startOffset = i+1;
          break;
        case '\n':
          if (i > startOffset) {
            childBlocks.add(new PhpSubSequenceBlock(myNode, new TextRange(startOffset, i)));
            // startOffset moves to the newline itself, not past it, so each later line piece
            // begins with its line break; a newline right after a quote or another cut adds no
            // empty piece.
            startOffset = i;
          }
          break;
      }
    }
    // Adds the text after the last cut, for a literal that does not end with a quote.
    if (startOffset < length) {
      childBlocks.add(new PhpSubSequenceBlock(myNode, new TextRange(startOffset, length)));
    }
    return childBlocks;
  }

  /**
   * Returning false makes the formatter ask for the child pieces even though the node is a single
   * token.
   */
  public boolean isLeaf() {
    return false;
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
    // lines without spaces inside string literal
    if (child1 instanceof PhpSubSequenceBlock && child2 instanceof PhpSubSequenceBlock) {
      // Read-only spacing between two pieces keeps the line breaks and indentation inside the
      // literal unchanged.
      return Spacing.getReadOnlySpacing();
    }
    return super.getSpacing(child1, child2);
  }
}
