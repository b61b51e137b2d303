/*
 * Lets a tag start with `name = Type`: the identifier is consumed, and when `=` follows, so is a
 * type list. Base attribute-list parsing then runs. The identifier stays consumed even when no `=`
 * follows it. compareAndEatText matches a DOC_TEXT token by exact text.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.jetbrains.php.lang.parser.PhpPsiBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Can be derived to parse types inside the tag.
 */
public abstract class PhpDocTypeTagParser extends PhpDocTagParser {

  @Override
  protected boolean parseContents(PhpPsiBuilder builder) {
    if (builder.compareAndEat(DOC_IDENTIFIER)) {
      if (compareAndEatText(builder, "=")) {
        parseTypes(builder);
      }
    }
    return super.parseContents(builder);
  }

  public static boolean compareAndEatText(@NotNull PhpPsiBuilder builder, String text) {
    if (builder.getTokenType() == DOC_TEXT && text.equals(builder.getTokenText())) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }
}
