/*
 * Parses a see tag as a comma-separated list of references, each marked phpDocRef. A reference is
 * a namespace reference followed by allowed trailing tokens such as dots, variables, namespaces or
 * parentheses.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.Namespace;

import org.jetbrains.annotations.NotNull;

public class PhpDocSeeTagParser extends PhpDocTagParser {

  private static final @NotNull TokenSet ALLOWED_REF_IDENTIFIER_TOKENS = TokenSet.create(
    DOC_IDENTIFIER,
    DOC_STATIC,
    DOC_DOT,
    DOC_VARIABLE,
    DOC_RPAREN,
    DOC_LPAREN,
    DOC_NAMESPACE
  );

  @Override
  public boolean parseContents(PhpPsiBuilder builder) {
    parseRef(builder);
    return true;
  }

  private void parseRef(PhpPsiBuilder builder) {
    // A reference may start only at an identifier, variable or namespace token, and the loop stops
    // at the first missing comma.
    while ((builder.compare(DOC_IDENTIFIER) || builder.compare(DOC_VARIABLE) || builder.compare(DOC_NAMESPACE)) && !builder.eof()) {
      PsiBuilder.Marker ref = builder.mark();

      Namespace.parseReference(builder);
      while (isAllowedRefIdentifierTokens(builder)) {
        // rawLookup also sees whitespace, so the reference ends at the token before a space. For
        // example, "foo() text" stops after ")" and leaves the description outside.
        if (builder.rawLookup(1) == DOC_WHITESPACE) {
          builder.advanceLexer();
          break;
        }
        builder.advanceLexer();
      }

      ref.done(phpDocRef);
      if (!builder.compareAndEat(DOC_COMMA)) break;
    }
  }

  /**
   * This is protected so subclasses can change which tokens a reference may contain.
   */
  protected boolean isAllowedRefIdentifierTokens(@NotNull PhpPsiBuilder builder) {
    return builder.compare(ALLOWED_REF_IDENTIFIER_TOKENS);
  }
}
