/*
 * Reports a node as whitespace-only only when it is an HTML node whose trimmed text is empty; any
 * other node yields false.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.formatter.WhiteSpaceFormattingStrategyAdapter;
import com.jetbrains.php.lang.parser.PhpElementTypes;

import org.jetbrains.annotations.NotNull;

public class PhpWhiteSpaceFormattingStrategy extends WhiteSpaceFormattingStrategyAdapter {
  public boolean containsWhitespacesOnly(@NotNull final ASTNode node) {
    return node.getElementType() == PhpElementTypes.HTML && node.getText().trim().length() == 0;
  }
}
