/*
 * Parses a return tag's contents as types only, returning that result, and marks the node as
 * phpDocReturn.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

public class PhpDocReturnTagParser extends PhpDocTagParser {
  @Override
  public boolean parseContents(PhpPsiBuilder builder) {
    return parseTypes(builder);
  }

  @Override
  public IElementType getElementType() {
    return phpDocReturn;
  }
}
