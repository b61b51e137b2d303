/*
 * Parses a mixin tag's contents as types only and marks the node as phpDocMixin.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

public class PhpDocMixinTagParser extends PhpDocTagParser {
  @Override
  public boolean parseContents(PhpPsiBuilder builder) {
    return parseTypes(builder);
  }

  @Override
  public IElementType getElementType() {
    return phpDocMixin;
  }
}
