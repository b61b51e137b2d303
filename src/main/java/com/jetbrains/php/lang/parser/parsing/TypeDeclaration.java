/*
 * Parses PHP type declarations: an optional leading `?`, then one or more simple types joined by
 * `|` or `&`, all wrapped in a node of the caller-given element type. parseSimpleType reads one
 * `array`, `callable` or class reference plus any `[]` suffixes. parseType chains that through
 * ListParsingHelper and checks for a dangling delimiter. isTypeDeclaration reports whether an
 * element type is a parameter, return or field type.
 */
package com.jetbrains.php.lang.parser.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.classes.ClassReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeDeclaration {
  @NotNull
  private static final TokenSet TYPE_DECLARATION_DELIMITERS = TokenSet.create(PhpTokenTypes.opBIT_OR, PhpTokenTypes.opBIT_AND);
  @NotNull
  private static final TokenSet PIPE_DELIMITER = TokenSet.create(PhpTokenTypes.opBIT_OR);

  /**
   * Returns the given element type on success. It returns opQUEST when only `?` was present, in
   * which case the node is still built and an error recorded, and EMPTY_INPUT when nothing was
   * consumed. Each later member may carry its own `?`.
   */
  public static IElementType parseType(PhpPsiBuilder builder, @NotNull IElementType typeDeclarationToken) {
    PsiBuilder.Marker typeDeclaration = builder.mark();

    boolean isNullableType = builder.compareAndEat(PhpTokenTypes.opQUEST);

    IElementType firstType = parseSimpleType(builder);
    // With no leading type, only `|` is accepted as a delimiter, so a leading `&` such as a
    // by-reference marker is not taken as an intersection.
    TokenSet delimiter = firstType == PhpElementTypes.EMPTY_INPUT ? PIPE_DELIMITER : TYPE_DECLARATION_DELIMITERS;
    int numberOfClassReferences =
      ListParsingHelper.parseDelimitedExpressionWithLeadExpr(builder, firstType, b -> {
        b.compareAndEat(PhpTokenTypes.opQUEST);
        return parseSimpleType(b);
      }, delimiter, false, false);

    if (numberOfClassReferences == 0) {
      if (isNullableType) {
        typeDeclaration.done(typeDeclarationToken);
        builder.error(PhpParserErrors.expected(PhpBundle.message("type")));
        return PhpTokenTypes.opQUEST;
      }
      // Dropping the marker leaves no node when the input has no type at all.
      typeDeclaration.drop();
      return PhpElementTypes.EMPTY_INPUT;
    }
    else if (numberOfClassReferences > 0) {
      // a trailing delimiter must be followed by a type
      if (builder.compareAndEat(PhpTokenTypes.opBIT_OR)
          || tryEatBitAndNotFollowedByVarOrVararg(builder, typeDeclarationToken)) {
        builder.error(PhpParserErrors.expected(PhpBundle.message("type")));
      }
    }

    typeDeclaration.done(typeDeclarationToken);
    return typeDeclarationToken;
  }

  /**
   * For a parameter type, an `&` followed by `...` or a variable marks the parameter as
   * by-reference, so it is not eaten. For example, in `Foo &$x` the `&` stays with the parameter.
   * Anywhere else a trailing `&` is eaten and reported.
   */
  private static boolean tryEatBitAndNotFollowedByVarOrVararg(PhpPsiBuilder builder, @NotNull IElementType typeDeclarationToken) {
    return !(typeDeclarationToken == PhpElementTypes.PARAMETER_TYPE &&
             (builder.lookAhead() == PhpTokenTypes.opVARIADIC || builder.lookAhead() == PhpTokenTypes.VARIABLE)) &&
           builder.compareAndEat(PhpTokenTypes.opBIT_AND);
  }

  /**
   * Keyword types `array` and `callable` get a CLASS_REFERENCE node built here, while names go
   * through ClassReference.parse. Either kind then takes any `[]` suffixes.
   */
  public static IElementType parseSimpleType(PhpPsiBuilder builder) {
    IElementType classReference;
    if (builder.compare(PhpTokenTypes.kwARRAY) || builder.compare(PhpTokenTypes.kwCALLABLE)) {
      final PsiBuilder.Marker mark = builder.mark();
      builder.advanceLexer();
      mark.done(PhpElementTypes.CLASS_REFERENCE);
      classReference = PhpElementTypes.CLASS_REFERENCE;
    }
    else {
      classReference = ClassReference.parse(builder);
    }

    parseBrackets(builder);

    return classReference;
  }

  /**
   * Consumes any number of `[]` pairs, as in `Foo[][]`. A `[` with no `]` gets an error node
   * placed in front of it via precede, and the loop then tries the next `[`.
   */
  private static void parseBrackets(@NotNull PhpPsiBuilder builder) {
    while (true) {
      PsiBuilder.Marker mark = builder.mark();

      if (!builder.compareAndEat(PhpTokenTypes.chLBRACKET)) {
        mark.drop();
        return;
      }

      if (!builder.compareAndEat(PhpTokenTypes.chRBRACKET)) {
        mark.precede().error(PhpParserErrors.unexpected(PhpTokenTypes.chLBRACKET));
      }

      mark.drop();
    }
  }

  public static boolean isTypeDeclaration(@Nullable IElementType elementType) {
    return elementType == PhpElementTypes.PARAMETER_TYPE
           || elementType == PhpElementTypes.RETURN_TYPE
           || elementType == PhpElementTypes.FIELD_TYPE;
  }
}
