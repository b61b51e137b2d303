/*
 * Widens the reference tokens accepted by the inherited see-tag parsing, so PHPUnit covers
 * references may also contain angle brackets and a lone "!" text token.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

import org.jetbrains.annotations.NotNull;

import static com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes.DOC_LAB;
import static com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes.DOC_RAB;
import static com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes.DOC_TEXT;

public class PhpUnitCoversTagParser extends PhpDocSeeTagParser {
  @Override
  protected boolean isAllowedRefIdentifierTokens(@NotNull PhpPsiBuilder builder) {
    // Inherited rules are checked first; the PHPUnit extras only add tokens and never reject one
    // the parent accepts.
    if (super.isAllowedRefIdentifierTokens(builder)) {
      return true;
    }

    return isAllowedPhpUnitRefIdentifierToken(builder.getTokenType(), builder.getTokenText());
  }

  /**
   * Static, so a caller can test a token type and text without a builder; for example DOC_TEXT "!"
   * passes, while DOC_TEXT "a" fails.
   */
  public static boolean isAllowedPhpUnitRefIdentifierToken(IElementType tokenType, String builderTokenText) {
    // '!' is allowed in token name
    return tokenType == DOC_LAB || tokenType == DOC_RAB || (tokenType == DOC_TEXT && "!".equals(builderTokenText));
  }
}
