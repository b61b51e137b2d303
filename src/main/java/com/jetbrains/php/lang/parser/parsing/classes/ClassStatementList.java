/*
 * Parses the body of a PHP class-like declaration member by member, stopping at a closing brace or
 * at end of input. Each member parser is tried in a fixed order: trait use lists, enum cases,
 * constants, fields, then methods. A parser that does not apply returns EMPTY_INPUT, which lets
 * the next one try. When none matches, any leftover modifiers are consumed with an error;
 * otherwise the unexpected token is reported and skipped. Trait use lists become USE_LIST, USE and
 * TRAIT_USE_RULE nodes, and adaptation rules are read inside braces.
 */
package com.jetbrains.php.lang.parser.parsing.classes;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.Attributes;
import com.jetbrains.php.lang.parser.parsing.Namespace;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

public class ClassStatementList {
  /**
   * Listed in the error when "as" is followed by neither a modifier nor a new name.
   */
  private static final TokenSet EXPECTED_AFTER_AS = TokenSet.orSet(PhpTokenTypes.tsVISIBILITY_MODIFIERS,
                                                                   TokenSet.create(PhpTokenTypes.IDENTIFIER, PhpTokenTypes.kwFINAL));
  /**
   * Listed in the error when a rule's method reference is followed by neither keyword.
   */
  private static final TokenSet EXPECTED_IN_USE_TRAIT_RULE = TokenSet.create(PhpTokenTypes.kwAS, PhpTokenTypes.kwINSTEADOF);
  /**
   * Modifiers accepted right after "as", as in "foo as protected bar".
   */
  public static final TokenSet MODIFIERS = TokenSet.orSet(PhpTokenTypes.tsVISIBILITY_MODIFIERS, TokenSet.create(PhpTokenTypes.kwFINAL));

  public static void parse(PhpPsiBuilder builder) {
    // The closing brace is left unconsumed for the caller that opened the body.
    while (!builder.eof() && !builder.compare(PhpTokenTypes.chRBRACE)) {
      IElementType result = parseStatement(builder);
      // Reached only when every member parser declined. Advancing one token keeps the loop from
      // retrying the same token forever.
      if (result == PhpElementTypes.EMPTY_INPUT && !permissivelyParseClassMemberModifiers(builder)) {
        builder.error(PhpParserErrors.unexpected(builder.getTokenType()));
        builder.advanceLexer();
      }
    }
  }

  /**
   * Returns false without consuming anything when the current token starts no modifier. "var" or a
   * readonly-looking start can only lead a property, so the error asks for a property; other
   * modifiers could lead either member kind.
   */
  private static boolean permissivelyParseClassMemberModifiers(PhpPsiBuilder builder) {
    // Consumes dangling modifiers and reports the missing member after them
    if (builder.compare(PhpTokenTypes.kwVAR) || ClassMemberModifiers.mayBeReadonlyProperty(builder)) {
      ClassMemberModifiers.parseVariableModifiers(builder);
      builder.error(PhpParserErrors.expected(PhpBundle.message("expected.property")));
      return true;
    }
    if (builder.compare(PhpTokenTypes.tsMODIFIERS)) {
      ClassMemberModifiers.parseVariableModifiers(builder);
      builder.error(PhpParserErrors.expected(PhpBundle.message("property.or.function")));
      return true;
    }
    return false;
  }

  /**
   * Returns the first result that is not EMPTY_INPUT, so the order decides which parser claims
   * ambiguous input.
   */
  private static IElementType parseStatement(PhpPsiBuilder builder) {
    IElementType result = parseUse(builder);
    if (result == PhpElementTypes.EMPTY_INPUT) {
      result = parseEnumCase(builder);
      if (result != PhpElementTypes.EMPTY_INPUT) return result;

      result = ClassConstant.parse(builder);
      if (result == PhpElementTypes.EMPTY_INPUT) {
        result = ClassField.parse(builder);

        if (result == PhpElementTypes.EMPTY_INPUT) {
          result = ClassMethod.parse(builder);
        }
      }
    }
    return result;
  }

  /**
   * Parse Enum case.
   * <p>
   * enum ::== <b>case</b> identifier [= expression] {, identifier [= expression]} (;)
   *
   * @return PhpStubElementTypes.ENUM_CASE if an enum case was parsed,
   * PhpElementTypes.EMPTY_INPUT in case if no enum case parsed.
   */
  private static IElementType parseEnumCase(final PhpPsiBuilder builder) {
    // Marked before the attributes so that a rollback also restores them, and the constant, field
    // or method parser can read them again.
    final PsiBuilder.Marker mark = builder.mark();
    Attributes.parseAttributesList(builder);
    if (!builder.compareAndEat(PhpTokenTypes.kwCASE)) {
      mark.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }

    // Each element is a name with an optional "= expression". A missing name before "=" is
    // reported, but the element still counts, so "case = 1;" yields one element and a single
    // error.
    final int identifiersCount = ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder,
                                 dummy -> {
                                   IElementType result = PhpElementTypes.EMPTY_INPUT;
                                   if (ClassConstant.parseConstantName(builder, true)) {
                                     result = PhpTokenTypes.IDENTIFIER;
                                   }

                                   if (builder.compare(PhpTokenTypes.opASGN)) {
                                     if (result == PhpElementTypes.EMPTY_INPUT) {
                                       builder.error(PhpParserErrors.expected(PhpBundle.message("identifier")));
                                     }
                                     result = PhpTokenTypes.IDENTIFIER;
                                     builder.advanceLexer();
                                     IElementType expression = Expression.parse(builder);
                                     if (expression == PhpElementTypes.EMPTY_INPUT) {
                                       builder.error(PhpParserErrors.expected(PhpBundle.message("initializer")));
                                     }
                                   }

                                   return result;
                                 }, false);
    // No usable element at all, as in "case;", still gets an ENUM_CASE node, with an error.
    if (identifiersCount <= 0) {
      builder.error(PhpParserErrors.expected(PhpBundle.message("identifier")));
    }

    builder.match(PhpTokenTypes.opSEMICOLON);
    // Once "case" has been eaten, the node is always completed, even when errors were recorded.
    mark.done(PhpStubElementTypes.ENUM_CASE);
    return PhpStubElementTypes.ENUM_CASE;
  }

  /**
   * Returns EMPTY_INPUT without consuming anything unless the current token is "use".
   */
  public static IElementType parseUse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwUSE)) {
      return PhpElementTypes.EMPTY_INPUT;
    }
    final PsiBuilder.Marker useList = builder.mark();
    builder.advanceLexer();

    // Runs at least once, so "use;" still produces one USE node with an error. Each comma adds
    // another reference.
    do {
      final PsiBuilder.Marker use = builder.mark();
      final IElementType result = ClassReference.parse(builder);
      if (result == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.expected(PhpBundle.message("class.reference")));
      }
      use.done(PhpStubElementTypes.USE);
    }
    while (builder.compareAndEat(PhpTokenTypes.opCOMMA));

    // A brace holds adaptation rules; otherwise the list must end with a semicolon.
    if (builder.compareAndEat(PhpTokenTypes.chLBRACE)) {
      // Eating the closing brace is the exit condition, so a well-formed block is consumed through
      // its brace.
      while (!builder.compareAndEat(PhpTokenTypes.chRBRACE) && !builder.eof()) {
        final PsiBuilder.Marker rule = builder.mark();

        // For "A::foo", CLASS_REFERENCE wraps "A" and METHOD_REFERENCE wraps "A::foo". For a bare
        // "foo", the class marker is dropped and only METHOD_REFERENCE remains.
        final PsiBuilder.Marker method = builder.mark();
        final PsiBuilder.Marker classR = builder.mark();
        Namespace.parseReference(builder);
        builder.match(PhpTokenTypes.IDENTIFIER);
        if (builder.compare(PhpTokenTypes.SCOPE_RESOLUTION)) {
          classR.done(PhpElementTypes.CLASS_REFERENCE);
          builder.advanceLexer();
          builder.match(PhpTokenTypes.IDENTIFIER);
        }
        else {
          classR.drop();
        }
        method.done(PhpElementTypes.METHOD_REFERENCE);

        if (builder.compareAndEat(PhpTokenTypes.kwAS)) {
          // Both parts are optional on their own: "foo as protected;", "foo as bar;" and "foo as
          // private bar;" all pass.
          final boolean vis = builder.compareAndEat(MODIFIERS);
          final boolean name = builder.compareAndEat(PhpTokenTypes.IDENTIFIER);
          if (!vis && !name) {
            builder.error(PhpParserErrors.expected(EXPECTED_AFTER_AS));
          }
        }
        else if (builder.compareAndEat(PhpTokenTypes.kwINSTEADOF)) {
          ClassDeclaration.parseClassNamesList(builder);
        }
        else {
          builder.error(PhpParserErrors.expected(EXPECTED_IN_USE_TRAIT_RULE));
        }

        // Skips stray tokens up to the next semicolon or brace, so a malformed rule does not
        // swallow the rules after it.
        while (!builder.compare(PhpTokenTypes.opSEMICOLON) &&
               !builder.compare(PhpTokenTypes.chRBRACE) &&
               !builder.eof()) {
          builder.advanceLexer();
        }

        builder.match(PhpTokenTypes.opSEMICOLON);

        rule.done(PhpStubElementTypes.TRAIT_USE_RULE);
      }
    }
    else {
      builder.match(PhpTokenTypes.opSEMICOLON);
    }

    useList.done(PhpElementTypes.USE_LIST);

    return PhpElementTypes.USE_LIST;
  }

}
