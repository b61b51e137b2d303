/*
 * Parses the head of an import-type tag: an imported name, an optional "from" clause and an
 * optional "as" alias. The rest goes to the base tag parser.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.Namespace;

abstract public class PhpDocImportTypeTagParser extends PhpDocTagParser {

  @Override
  protected boolean parseContents(PhpPsiBuilder builder) {
    // The "from" clause is read only when a name is followed by the exact identifier "from". For
    // example, in "Foo from \A\B", "\A\B" becomes phpDocType. A name eaten without "from" stays
    // consumed.
    if (builder.compareAndEat(DOC_IDENTIFIER) && compareAndEatIdentifier(builder, "from")) {
        PsiBuilder.Marker docType = builder.mark();
        Namespace.parseReference(builder);
        builder.compareAndEat(DOC_IDENTIFIER);
        docType.done(phpDocType);
    }
    if (compareAndEatIdentifier(builder, "as")) {
        builder.compareAndEat(DOC_IDENTIFIER);
    }

    return super.parseContents(builder);
  }

  /**
   * Consumes the current token only when it is a DOC_IDENTIFIER whose text equals the word
   * exactly, case-sensitively.
   */
  private static boolean compareAndEatIdentifier(PhpPsiBuilder builder, String identifier) {
    if (builder.compare(DOC_IDENTIFIER) && identifier.equals(builder.getTokenText())) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }
}
