/*
 * Tries to read the contents as a constant reference wrapped in phpDocRef: an optional namespace
 * prefix and a name, optionally followed by a DOC_STATIC token and a second name. When no
 * identifier starts the contents, base attribute-list parsing runs instead.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.Namespace;

/**
 * PHPUnit's {@code @expectedExceptionCode} tag parser.
 * <p>
 * Parses a constant reference as the tag contents when possible.
 */
public class PhpExpectedExceptionCodeTagParser extends PhpDocTagParser {

  @Override
  public boolean parseContents(PhpPsiBuilder builder) {
    if (tryParseConstantReference(builder)) return true;
    return super.parseContents(builder);
  }

  private static boolean tryParseConstantReference(PhpPsiBuilder builder) {
    PsiBuilder.Marker mark = builder.mark();
    Namespace.parseReference(builder);
    if (!builder.compareAndEat(DOC_IDENTIFIER)) {
      mark.rollbackTo();
      return false;
    }
    // A name without a following DOC_STATIC token is accepted as the whole reference.
    if (!builder.compareAndEat(DOC_STATIC)) {
      mark.done(phpDocRef);
      return true;
    }

    // A DOC_STATIC token with no name after it rolls back the entire reference, and false is
    // returned.
    if (!builder.compareAndEat(DOC_IDENTIFIER)) {
      mark.rollbackTo();
      return false;
    }
    mark.done(phpDocRef);
    return true;
  }
}
