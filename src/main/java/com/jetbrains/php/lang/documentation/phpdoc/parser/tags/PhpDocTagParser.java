/*
 * Parses one PhpDoc tag into tree nodes. It reads the tag name, an optional parenthesized
 * attribute list and then the free-text value. Subclasses change how the part after the name is
 * read by overriding parseContents, and they relabel the node through getElementType. The static
 * methods implement the type grammar: parseTypes joins single types with `|` or `&`. Each single
 * type is a parenthesized group, a callable signature, a `Name::CONST` reference, or a plain name
 * followed by an int range, a `<...>` generic list or a `{...}` shape. Speculative branches use
 * builder markers and roll them back. The builder's inside-generic and multiline flags are saved
 * and restored around nested lists.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.ParserPart;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.Namespace;

import java.util.function.Function;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * The base class for phpdoc tag parsers.
 */
@ApiStatus.Internal
public class PhpDocTagParser implements PhpDocElementTypes {
  /**
   * Tokens that join types into a union or intersection; parseTypes keeps going only while one of
   * these follows a type, so `A|B&C` yields three phpDocType nodes.
   */
  public static final TokenSet TYPE_SEP = TokenSet.create(DOC_PIPE, DOC_AMPERSAND);
  /**
   * Parses one parameter of a callable signature, such as `int $a` in `function(int $a): void`. A
   * variable may come before or after the types, followed by an optional `=` or `...`. When no
   * type is found it drops the marker and returns EMPTY_INPUT, which lets the list helper accept
   * `()`; a leading variable stays consumed.
   */
  private static final ParserPart ADVANCED_CLOSURE_PARAMETER = new ParserPart() {
    @Override
    public IElementType parse(PhpPsiBuilder builder) {
      // phpdoc_advanced_closure_param  : phpdoc_type | phpdoc_variable | phpdoc_type phpdoc_variable
      PsiBuilder.Marker param = builder.mark();
      // When the variable comes first, as in `$a int`, this flag stops a second variable from
      // being sought after the types.
      boolean variablePrefix = PhpDocVarTagParser.parseVar(builder);

      if (parseTypes(builder)) {
        if (!variablePrefix) {
          PhpDocVarTagParser.parseVar(builder);
        }

        // skip the '=' of a default value
        if (!PhpDocTagParser.compareAndEatTextWithValue(builder, "=")) {
          //but varargs declaration can be possible
          compareAndEatTextWithValue(builder, "...");
        }
        param.done(PhpDocStubElementTypes.phpDocParam);
        return PhpDocStubElementTypes.phpDocParam;
      }
      // The start token for parameter doesn't match. Maybe there is zero length parameter ()
      param.drop();
      return PhpElementTypes.EMPTY_INPUT;
    }
  };

  /**
   * Parses the tag and its {@link #parseContents(PhpPsiBuilder) contents}.
   *
   * @param builder   {@link PhpPsiBuilder} instance.
   * @param inside    Indicates whether the tag is parsed inside an attribute list.
   * @param inlineTag Indicates parsing an inline tag {@code {@link}}.
   */
  public void parse(PhpPsiBuilder builder, boolean inside, boolean inlineTag) {
    // The tag node spans the name, the attribute list and the value; the shown subclasses override
    // only the contents step and the element type, not this order.
    PsiBuilder.Marker tag = builder.mark();
    builder.match(DOC_TAG_NAME);
    parseContents(builder);
    // A tag nested in an attribute list (inside true, not inline) gets no value, so the list's `)`
    // is not swallowed as value text; an inline tag always reads a value, stopping at its `}`.
    if (inlineTag || !inside) {
      parseValue(builder, inlineTag);
    }
    tag.done(getElementType());
  }

  public IElementType getElementType() {
    return phpDocTag;
  }

  /**
   * Parses the contents of the tag part inside the {@code (} {@code )}
   *
   * @param builder {@link PhpPsiBuilder} instance.
   *
   * @return {@code true} if parsing is successful and {@code false} otherwise.
   */
  protected boolean parseContents(PhpPsiBuilder builder) {
    // Returns true whether or not a `(` was present; the attribute-list node is built only when it
    // was, otherwise the marker is dropped and nothing is consumed.
    PsiBuilder.Marker content = builder.mark();

    if (builder.compareAndEat(DOC_LPAREN)) {
      // Also stops at a leading asterisk or at the comment end, so an unclosed `(` does not run
      // into the following lines; the closing `)` is therefore optional below.
      while (!builder.compare(DOC_RPAREN) && !builder.compare(DOC_COMMENT_LEADING_ASTERISK) &&
             !builder.compare(DOC_COMMENT_END) && !builder.eof()) {

        // A tag name inside the list is parsed recursively as a nested tag with inside true, for
        // example the `@B` in `@A(@B("x"))`.
        if (builder.compare(DOC_TAG_NAME)) {
          parse(builder, true, false);
        }
        else if (builder.compare(DOC_STRING)) {
          PsiBuilder.Marker mark = builder.mark();
          builder.match(DOC_STRING);
          mark.done(phpDocString);
        }
        else {
          // Any other token is taken into the list without its own node.
          builder.advanceLexer();
        }
      }

      builder.compareAndEat(DOC_RPAREN);
      content.done(phpDocAttributeList);
    }
    else {
      content.drop();
    }
    return true;
  }

  /**
   * Parses the PhpDoc type. E.g. {@code test|test[]|test&amp;null}.
   *
   * @param builder {@link PhpPsiBuilder} instance.
   *
   * @return {@code true} if at least one of the types was parsed successfully and {@code false} otherwise.
   */
  public static boolean parseTypes(PhpPsiBuilder builder) {
    // Example: `int|string[]` parses `int`, eats `|`, parses `string[]`, then stops because no
    // separator follows. The separator is eaten before the next type is tried, so a trailing `|`
    // is consumed even when no type follows it.
    boolean atLeastOneTypeParsed = false;
    while (parseSingleDocType(builder)) {
      atLeastOneTypeParsed = true;
      // Inside `<...>` or `{...}` the `|` can arrive as plain DOC_TEXT; remapping it to DOC_PIPE
      // lets TYPE_SEP match it on the next check.
      if (builder.isInsideGenericArray() && builder.compare(DOC_TEXT) && "|".equals(builder.getTokenText())) {
        builder.remapCurrentTokenWithDocPipe();
      }
      // Stop before a parenthesis or when no type separator follows.
      if (builder.compare(DOC_LPAREN)|!builder.compareAndEat(TYPE_SEP)) {
        break;
      }
    }
    return atLeastOneTypeParsed;
  }

  private static boolean parseSingleDocType(PhpPsiBuilder builder) {
    // Tokens that can start a type include `$this`, `#`, `?`, `<` and `(`; for any other token
    // this returns false before consuming anything.
    if (!builder.compare(DOC_IDENTIFIER) && !builder.compare(DOC_NAMESPACE) && !(builder.compare(DOC_VARIABLE) && "$this".equals(builder.getTokenText()))
        && !builder.compare(DOC_HASH) && !builder.compare(DOC_TEXT) && !builder.compare(DOC_QUESTION_MARK)
        && !builder.compare(DOC_LAB) && !builder.compare(DOC_LPAREN)) {
      return false;
    }

    boolean docText = false;
    // A nullable `?` arrives either as DOC_TEXT, which is remapped, or as DOC_QUESTION_MARK. It is
    // consumed before the type marker opens, so it stays outside the phpDocType node.
    if (builder.getTokenType() == DOC_TEXT) {
      String tokenText = builder.getTokenText();
      if (tokenText != null && tokenText.equals("?")) {
        builder.remapCurrentTokenWithDocQuestion();
        builder.advanceLexer();
      }
      else {
        docText = true;
      }
    }
    else if (builder.getTokenType() == DOC_QUESTION_MARK) {
      builder.advanceLexer();
    }

    PsiBuilder.Marker type = builder.mark();

    if (docText) {
      //the only DOC_TEXT type that can be parsed here is an int range bound inside a generic array
      if (!builder.isInsideGenericArray() || !eatIntRangeBound(builder)) {
        type.drop();
        return false;
      }
    }

    builder.compareAndEat(DOC_HASH);

    // Order matters: a `(A|B)` group is tried first, then a callable signature, both with
    // rollback. A `(` still present after both fail cannot start a type, so the marker is dropped
    // and false is returned.
    if (!tryParseDocTypeInparens(builder) && !parseAdvancedClosure(builder)) {
      if (builder.compare(DOC_LPAREN)) {
        type.drop();
        return false;
      }
      // `Foo::BAR` references are tried before plain names because both begin with an identifier.
      if (!parseExtendedDocRef(builder)) {
        parseReferenceType(builder);
      }
    }

    // Each complete `[]` pair is kept in the type by moving the marker past it; at a `[` not
    // followed by `]` the marker rolls back. Example: `int[][x` keeps `int[]` and leaves `[x`
    // unread.
    PsiBuilder.Marker array = builder.mark();

    while (builder.compareAndEat(DOC_LBRACKET)) {
      if (builder.compareAndEat(DOC_RBRACKET)) {
        array.drop();
        array = builder.mark();
      }
      else {
        break;
      }
    }
    array.rollbackTo();

    type.done(phpDocType);

    return true;
  }

  /**
   * Speculatively parses `(A|B)`; unless both the inner types and the closing `)` are found,
   * everything is rolled back.
   */
  private static boolean tryParseDocTypeInparens(PhpPsiBuilder builder) {
    PsiBuilder.Marker mark = builder.mark();
    if (builder.compareAndEat(DOC_LPAREN)) {
      boolean res = parseTypes(builder);
      if (res && builder.compareAndEat(DOC_RPAREN)) {
        mark.drop();
        return true;
      }
    }
    mark.rollbackTo();
    return false;
  }

  /**
   * tryParseAdvancedCallable can fail after consuming tokens, so this marker makes a failed
   * attempt leave the builder where it started.
   */
  private static boolean parseAdvancedClosure(PhpPsiBuilder builder) {
    PsiBuilder.Marker closure = builder.mark();
    if (tryParseAdvancedCallable(builder)) {
      closure.drop();
      return true;
    }
    closure.rollbackTo();
    return false;
  }

  /**
   * Eats an optional namespace prefix and a name (or `$this`), then tries, in order, an int range,
   * a `<...>` generic list and a `{...}` shape; only the first that matches is used.
   */
  private static void parseReferenceType(PhpPsiBuilder builder) {
    Namespace.parseReference(builder);

    String identifierText = null;

    if (builder.compare(DOC_IDENTIFIER)) {
      identifierText = builder.getTokenText();
      builder.advanceLexer();
    }
    //$this as a reference type
    else if ("$this".equals(builder.getTokenText())) {
      builder.advanceLexer();
    }

    if (!tryParseIntRange(identifierText, builder) && !parseGenericArray(builder, DOC_LAB, DOC_RAB, PhpDocTagParser::parseTypes)) {
      // Shape braces allow types spread over several lines; the previous flag is restored in
      // finally, so it does not leak to the enclosing parse even on an exception.
      boolean allowMultilineDocTypes = builder.isAllowMultilineDocTypes();
      try {
        builder.setAllowMultilineDocTypes(true);
        // Each shape entry is an optional key with its colon followed by types, for example `{id:
        // int, name?: string}`.
        parseGenericArray(builder, DOC_LBRACE, DOC_RBRACE, (b) -> {
          parseKey(builder, false);
          return parseTypes(builder);
        });
      }
      finally {
        builder.setAllowMultilineDocTypes(allowMultilineDocTypes);
      }
    }
  }

  /**
   * Applies only after the name `int`. It needs exactly `<`, bound, `,`, bound, `>`, as in `int<0,
   * max>`; anything else rolls back so the `<` can be read as a generic list instead.
   */
  private static boolean tryParseIntRange(String identifierText, PhpPsiBuilder builder) {
    if ("int".equals(identifierText)) {
      PsiBuilder.Marker rangeList = builder.mark();
      if (builder.compareAndEat(DOC_LAB) && eatIntRangeBound(builder) && builder.compareAndEat(DOC_COMMA)
          && eatIntRangeBound(builder) && builder.compareAndEat(DOC_RAB)) {
        rangeList.done(phpDocAttributeList);
        return true;
      }
      rangeList.rollbackTo();
    }
    return false;
  }

  private static boolean eatIntRangeBound(PhpPsiBuilder builder) {
    // Consumes exactly one token and only when isIntRangeBound accepts its text.
    if (isIntRangeBound(builder.getTokenText())) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  /**
   * Accepts `min`, `max` or any text Integer.parseInt accepts, such as `-5` or `+3`; null is
   * rejected, and so is a value outside int range such as `3000000000`.
   */
  public static boolean isIntRangeBound(@Nullable String text) {
    if (text == null) {
      return false;
    }
    if ("max".equals(text) || "min".equals(text)) {
      return true;
    }
    try {
      Integer.parseInt(text);
      return true;
    }
    catch (NumberFormatException ignored) {
    }
    return false;
  }

  /**
   * Consumes a shape key with its colon and reports whether one was found. Covered forms are
   * `name:`, `name?:`, `'name':`, `?'name':`, a DOC_STRING key, and numeric text such as `1?`
   * (optional `:` after it) or `1?:` as one token. On false the builder is left as it was, so the
   * entry is read as a type.
   */
  private static boolean parseKey(PhpPsiBuilder builder, boolean quote) {
    PsiBuilder.Marker mark = builder.mark();
    if (builder.compareAndEat(DOC_IDENTIFIER)) {
      return parseRestOfIdentifier(builder, quote, mark);
    }

    // An optional `?` may precede a DOC_STRING key; if no string follows, rolling back un-eats the
    // `?`.
    PsiBuilder.Marker stringIdentifier = builder.mark();
    compareAndEatTextWithValue(builder, "?");
    if (builder.compareAndEat(DOC_STRING)) {
      stringIdentifier.drop();
      return parseRestOfIdentifier(builder, quote, mark);
    }
    stringIdentifier.rollbackTo();
    mark.drop();

    if (builder.compare(DOC_TEXT)) {
      String text = builder.getTokenText();
      if (text != null) {
        if (isNumberEndingWith(text, "?")) {
          builder.advanceLexer();
          compareAndEatTextWithValue(builder, ":");
          return true;
        }
        if (isNumberEndingWith(text, "?:")) {
          builder.advanceLexer();
          return true;
        }
        // A lone `'` or `?'` opens a quoted key; the recursive call with quote true also accepts
        // the closing `'`, either alone or fused with the colon as `':`.
        if (text.equals("'") || text.equals("?'")) {
          PsiBuilder.Marker quotedIdentifierMark = builder.mark();
          builder.advanceLexer();
          if (parseKey(builder, true)) {
            quotedIdentifierMark.drop();
            return true;
          }
          else {
            quotedIdentifierMark.rollbackTo();
            return false;
          }
        }
      }
    }
    return false;
  }

  /**
   * After the key name, accepts `?:` as one token, or else an optional `?`, an optional closing
   * `'` (quoted keys only), and then `:` or `':`. Without a colon, the caller's marker rolls back
   * the name too, so a bare `int` entry in a shape is not taken for a key.
   */
  private static boolean parseRestOfIdentifier(PhpPsiBuilder builder, boolean quote, PsiBuilder.Marker mark) {
    if (!compareAndEatTextWithValue(builder, "?:")) {
      compareAndEatTextWithValue(builder, "?");
      if (quote) {
        compareAndEatTextWithValue(builder, "'");
      }
      if (!compareAndEatTextWithValue(builder, ":") && !(quote && compareAndEatTextWithValue(builder, "':"))) {
        mark.rollbackTo();
        return false;
      }
    }
    mark.drop();
    return true;
  }

  /**
   * Example: `12?:` with suffix `?:` checks `12` and matches, while `a?:` does not.
   */
  private static boolean isNumberEndingWith(String text, String suffix) {
    return StringUtil.endsWith(text, suffix)
           && StringUtil.isNotNegativeNumber(text.substring(0, text.length() - suffix.length()));
  }

  private static boolean parseGenericArray(PhpPsiBuilder builder, IElementType openParens, IElementType closedParens,
                                           Function<PhpPsiBuilder, Boolean> typeParser) {
    return parseGenericArray(builder, openParens, closedParens, DOC_COMMA, typeParser);
  }

  public static boolean parseGenericArray(PhpPsiBuilder builder, IElementType openParens, IElementType closedParens,
                                          IElementType comma, Function<PhpPsiBuilder, Boolean> typeParser) {
    // Opens only when the bracket directly follows the previous token with no whitespace before
    // it, so `array <int>` is not read as a generic list.
    if (builder.rawLookup(0) != DOC_WHITESPACE && builder.compare(openParens)) {
      PsiBuilder.Marker param = builder.mark();
      builder.advanceLexer();

      // The flag is saved and restored rather than cleared, so after an inner list closes, the
      // outer list is still treated as generic.
      boolean isInsideGenericArray = builder.isInsideGenericArray();
      builder.setInsideGenericArray(true);
      // Reads elements until one fails or no comma follows; for example, `array<string, int>`
      // calls typeParser twice.
      while (typeParser.apply(builder)) {
        if (!builder.compareAndEat(comma)) {
          break;
        }
      }
      builder.setInsideGenericArray(isInsideGenericArray);

      // The closing bracket is optional; the list node is built even when it is missing or the
      // list is empty.
      builder.compareAndEat(closedParens);

      param.done(phpDocAttributeList);
      return true;
    }
    return false;
  }

  private static boolean compareAndEatTextWithValue(PhpPsiBuilder builder, final String value) {
    // Matches a DOC_TEXT token by exact text, for punctuation such as `=`, `...`, `?` and `:`.
    if (builder.compare(DOC_TEXT) && value.equals(builder.getTokenText())) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  /**
   * Parses a callable type with parameters and a return type, e.g. {@code function (int, int) : int}.
   */
  private static boolean tryParseAdvancedCallable(PhpPsiBuilder builder) {
    // Can return false after consuming tokens, so callers must wrap it in a marker as
    // parseAdvancedClosure does. A return type is required: `callable(int)` without a colon and a
    // type fails.
    Namespace.parseReference(builder);

    if (!builder.compareAndEat(DOC_IDENTIFIER)) {
      return false;
    }

    if (!builder.compareAndEat(PhpDocTokenTypes.DOC_LPAREN)) {
      return false;
    }

    // The first parameter is parsed immediately and passed as the lead element; the helper then
    // parses the remaining comma-separated parameters with the same ParserPart.
    ListParsingHelper.parseDelimitedExpressionWithLeadExpr(builder, ADVANCED_CLOSURE_PARAMETER.parse(builder), ADVANCED_CLOSURE_PARAMETER, PhpDocTokenTypes.DOC_COMMA, false, true);

    if (!builder.compareAndEat(PhpDocTokenTypes.DOC_RPAREN)) {
      return false;
    }

    if (builder.getTokenType() == DOC_TEXT && ":".equals(builder.getTokenText())) {
      builder.advanceLexer();
      // A parenthesized return type such as `: (A|B)` is parsed as a group. Otherwise one single
      // type is read, so in `callable(): A|B` the `|B` is left to the enclosing parseTypes as
      // another union member.
      if (builder.compareAndEat(DOC_LPAREN)) {
        return parseTypes(builder) && builder.compareAndEat(DOC_RPAREN);
      }
      return parseSingleDocType(builder);
    }
    return false;
  }

  protected static boolean parseProperty(PhpPsiBuilder builder) {
    // Skip an optional parenthesized part
    if (builder.compare(DOC_LPAREN)) {
      // The parenthesized prefix is skipped only when it closes before a variable, asterisk or
      // comment end; otherwise the rollback leaves those tokens to be read normally.
      PsiBuilder.Marker paren = builder.mark();
      builder.advanceLexer(); // (
      while (!builder.compare(DOC_RPAREN) && !builder.compare(DOC_LEADING_ASTERISK)
             && !builder.compare(DOC_COMMENT_END) && !builder.compare(DOC_VARIABLE) && !builder.eof()) {
        builder.advanceLexer();
      }
      if (builder.compare(DOC_RPAREN)) {
        builder.advanceLexer(); // )
        paren.drop();
      }
      else {
        paren.rollbackTo();
      }
    }

    PsiBuilder.Marker tag = builder.mark();
    // Rolls back when neither a variable nor an identifier is eaten, or when a namespace separator
    // or `|` follows, so a type like `Foo|Bar` or `Foo\Bar` is not taken as a property name.
    if (!builder.compareAndEat(DOC_VARIABLE) && !builder.compareAndEat(DOC_IDENTIFIER) ||
        (builder.compare(DOC_NAMESPACE) || builder.compare(DOC_PIPE))) {
      tag.rollbackTo();
      return false;
    }
    tag.done(phpDocProperty);
    return true;
  }

  private static void parseValue(PhpPsiBuilder builder, boolean inlineTag) {
    // Collects every token up to DOC_TAG_VALUE_END or the end of input, or up to `}` for an inline
    // tag, into one phpDocTagValue node.
    PsiBuilder.Marker value = builder.mark();
    PsiBuilder.Marker asterisk = null;
    boolean lbrace = false;

    while (!builder.compare(DOC_TAG_VALUE_END) && !builder.eof() && !(inlineTag && builder.compare(DOC_RBRACE))) {
      // A tag name right after `{` starts a nested inline tag such as `{@see Foo}`. The registry
      // picks its parser, which stops before `}`; the next pass then eats that `}` as ordinary
      // text.
      if (lbrace && builder.compare(DOC_TAG_NAME)) {
        PhpDocTagParserRegistry.parse(builder, true);
      }
      else {
        lbrace = builder.compare(DOC_LBRACE);
        if (asterisk != null) asterisk.drop();
        // Only the most recent leading asterisk is remembered and each later token drops it, so a
        // marker survives only when the asterisk was the last token before the loop ends.
        asterisk = builder.compare(DOC_LEADING_ASTERISK) ? builder.mark() : null;
        builder.advanceLexer();
      }
    }
    // the leading asterisk of the line of the next tag (or of the comment's end) is the comment's, not the value's
    if (asterisk != null) asterisk.rollbackTo();
    value.done(phpDocTagValue);
  }

  /**
   * <p>
   * Parse the instances similar to {@code static::CONST_1}
   *
   * @param builder {@link PhpPsiBuilder} instance.
   *
   * @return {@code true} if parsing is successful and {@code false} otherwise.
   */
  private static boolean parseExtendedDocRef(PhpPsiBuilder builder) {
    // On failure the namespace prefix is rolled back too, so parseReferenceType can read it again.
    PsiBuilder.Marker ref = builder.mark();
    Namespace.parseReference(builder);
    if (!parseExtendedClassReference(builder)) {
      ref.rollbackTo();
      return false;
    }
    ref.done(phpDocRef);
    return true;
  }

  /**
   * Parse instance similar to {@code static::CONST_1}.
   *
   * @param builder {@link PhpPsiBuilder} instance.
   *
   * @return {@code true} if parsing is successful and {@code false} otherwise.
   */
  private static boolean parseExtendedClassReference(@NotNull PhpPsiBuilder builder) {
    // Needs an identifier, a DOC_STATIC token and a second identifier, with an optional `*` text
    // token after it; a partial match returns false, and the caller's marker rolls it back.
    if (builder.compareAndEat(DOC_IDENTIFIER)) {
      if (builder.compareAndEat(DOC_STATIC)) {
        if (builder.compareAndEat(DOC_IDENTIFIER)) {
          PhpDocTypeTagParser.compareAndEatText(builder, "*");
          return true;
        }
      }
    }
    return false;
  }
}
