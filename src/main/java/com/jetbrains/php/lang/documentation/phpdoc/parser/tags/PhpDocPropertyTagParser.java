/*
 * Parses a property tag as types followed by a property name, reporting success whatever those
 * calls return.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.jetbrains.php.lang.parser.PhpPsiBuilder;

public class PhpDocPropertyTagParser extends PhpDocTagParser {
  @Override
  public boolean parseContents(PhpPsiBuilder builder) {
    parseTypes(builder);
    parseProperty(builder);
    return true;
  }
}
