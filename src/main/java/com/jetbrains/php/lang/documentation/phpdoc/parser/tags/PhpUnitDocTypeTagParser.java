package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * Parses the contents of PHPUnit tags as plain types.
 */
public class PhpUnitDocTypeTagParser extends PhpDocTagParser {
  /**
   * The whole tag body is read as types, with no variable or description handling.
   */
  @Override
  public boolean parseContents(PhpPsiBuilder builder) {
    return parseTypes(builder);
  }
}
