package com.jetbrains.php.lang.documentation.phpdoc.parser;

import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.tags.PhpDocTagParserRegistry;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * The body of a PHPDoc comment: free text, then tags, each parsed by the parser registered for its
 * name. An inline tag, "{@tag ...}", may stand in the text before the first tag.
 */
public final class PhpDocParsing {
  private PhpDocParsing() {
  }

  public static void parse(PhpPsiBuilder builder) {
    // True only while the token just passed is "{".
    boolean lbrace = false;
    while (!builder.eof()) {
      if (builder.compare(PhpDocTokenTypes.DOC_TAG_NAME)) {
        // a tag name right after "{" opens an inline tag, which ends at "}"
        PhpDocTagParserRegistry.parse(builder, lbrace);
        // Cleared so that the next tag is not taken as inline.
        lbrace = false;
      }
      else {
        lbrace = builder.compare(PhpDocTokenTypes.DOC_LBRACE);
        builder.advanceLexer();
      }
    }
  }
}
