/*
 * Reads a type list such as `A|B` right after the tag name in place of an attribute list, and
 * labels the tag node phpDocThrows; the rest of the line becomes the value.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * Parses the {@link com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocThrows PhpDocThrows}.
 */
public class PhpDocThrowsTagParser extends PhpDocTagParser {

  @Override
  public boolean parseContents(PhpPsiBuilder builder) {
    return parseTypes(builder);
  }

  @Override
  public IElementType getElementType() {
    return phpDocThrows;
  }
}
