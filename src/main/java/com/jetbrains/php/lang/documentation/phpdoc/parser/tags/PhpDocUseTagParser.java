/*
 * Reads a type list right after the tag name in place of an attribute list.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.jetbrains.php.lang.parser.PhpPsiBuilder;

public class PhpDocUseTagParser extends PhpDocTagParser {

  @Override
  public boolean parseContents(PhpPsiBuilder builder) {
    return parseTypes(builder);
  }
}
