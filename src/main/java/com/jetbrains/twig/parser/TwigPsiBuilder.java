/*
 * Builds a PSI tree for a Twig template in one pass over the tokens, wrapping each statement
 * block, print block and comment block in its own element and skipping all other tokens. Block
 * statements are matched through two parallel stacks, one of opening tag data and one of open
 * markers, so an opener's marker stays open until its closing or terminating tag arrives. Inside
 * tags, print blocks and literals, a set of mutually recursive helpers that share the one builder
 * recognizes references, calls, hash and array literals and parenthesized expressions.
 */
package com.jetbrains.twig.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.Stack;
import com.jetbrains.twig.TwigBundle;
import com.jetbrains.twig.elements.TwigElementTypes;
import com.jetbrains.twig.elements.TwigTag;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.twig.TwigTokenTypes.*;

public class TwigPsiBuilder implements TwigElementTypes {
  private final PsiBuilder myBuilder;
  /**
   * Kept the same size as myMarkers: every push and pop on one is paired with the other, so the
   * marker on top belongs to the tag data on top.
   */
  private final Stack<TwigTagParsingData> myTagNamesStack = new Stack<>();
  private final Stack<PsiBuilder.Marker> myMarkers = new Stack<>();
  /**
   * Case-insensitive, so "TRUE" and "False" are also kept from becoming references.
   */
  private final Collection<String> RESERVED_WORDS = Stream
    .of("true", "false")
    .collect(Collectors.toCollection(() -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)));

  /**
   * Only inside these tags (plus filters and contexts with no parent tag) are identifiers turned
   * into references; tryParseTwigReference returns false for any other parent tag.
   */
  private final Collection<IElementType> VARIABLE_SUPPORT_TAGS =
    Set.of(DO_TAG, FOR_TAG, PRINT_BLOCK, SET_TAG, IF_TAG, ELSEIF_TAG, IMPORT_TAG);

  /**
   * Tag name to element type, filled from TAGS; "from" is added so that a from-import tag gets
   * IMPORT_TAG too.
   */
  private static final HashMap<String, IElementType> TAG_NAME_TO_TYPE_MAP = new HashMap<>(TAGS.getTypes().length);

  static {
    for (IElementType type : TAGS.getTypes()) {
      if (type instanceof TwigTag) {
        TAG_NAME_TO_TYPE_MAP.put(((TwigTag)type).getTagName(), type);
      }
    }
    TAG_NAME_TO_TYPE_MAP.put("from", IMPORT_TAG);
  }

  public TwigPsiBuilder(PsiBuilder builder) {
    myBuilder = builder;
  }

  ASTNode buildPsiTree(IElementType root) {
    final PsiBuilder.Marker rootMarker = myBuilder.mark();
    myBuilder.setDebugMode(true);
    while (!myBuilder.eof()) {
      if (myBuilder.getTokenType() == STATEMENT_BLOCK_START) {
        parseStatement();
      }
      else if (myBuilder.getTokenType() == PRINT_BLOCK_START) {
        parsePrintBlock();
      }
      else if (myBuilder.getTokenType() == COMMENT_START){
        parseCommentBlock();
      } else {
        myBuilder.advanceLexer();
      }
    }

    // Openers still waiting at end of file never got a closing tag; their markers are dropped so
    // their contents fall to the root, and this must happen before the root marker is done.
    myMarkers.forEach(e -> e.drop());
    rootMarker.done(root);
    return myBuilder.getTreeBuilt();
  }

  /**
   * Parses twig statement, it's inner tags like elseif, elsif, elseifs. Also it parses twig block statements
   * defined by user, like {% for %} {% endfor %}, {% customBlock %} {% endCustomBlock %}
   */
  private void parseStatement() {
    final PsiBuilder.Marker statementMarker = myBuilder.mark();
    TwigTagParsingData tagData = parseTag();
    if (tagData != null) {
      final TwigBlockStatements.StatementDefinition statementDefinition = TwigBlockStatements.getStatementDefinitionByStartTag(tagData.getTagType());

      //For tags with child support (may be one- or multi-tag elements, like if tags) custom behaviour is defined
      if (statementDefinition != null) {
        // A one-tag form is done at once when the tag has content past its name, e.g. a name
        // followed by "x = 1"; a short tag is pushed to wait for its closing or terminating tag.
        if (statementDefinition.mayBeShort() && !tagData.isShort()) {
          statementMarker.done(statementDefinition.getStatementType());
        } else {
          myMarkers.push(statementMarker);
          myTagNamesStack.push(tagData);
        }
      } else {
        String name = tagData.getName();
        // Four cases, by whether the name looks like "end..." and whether the type is a known tag.
        if (!isCustomCloseTag(name) && TAGS.contains(tagData.getTagType())) {
          // Known non-closing tags without a block definition are complete as the tag element
          // alone.
          statementMarker.drop();
        } else if (!isCustomCloseTag(name) && !TAGS.contains(tagData.getTagType())){
          // An unknown tag name opens a user-defined block that waits for "end" + name or "end_" +
          // name.
          myMarkers.push(statementMarker);
          myTagNamesStack.push(tagData);
        } else if (isCustomCloseTag(name) && !TAGS.contains(tagData.getTagType())) {
          // Unwinds past openers that were never closed, e.g. for foo, bar, endfoo the bar marker
          // is dropped and foo's is closed.
          while (!myTagNamesStack.empty() && !isEndTag(myTagNamesStack.peek().getName(), name)) {
            myTagNamesStack.pop();
            myMarkers.pop().drop();
          }
          if (!myTagNamesStack.isEmpty() && isEndTag(myTagNamesStack.peek().getName(), name)) {
            myTagNamesStack.pop();
            // The inner statement marker is dropped before the opener's marker is done, since it
            // was created inside that range.
            statementMarker.drop();
            myMarkers.pop().done(TWIG_STATEMENT);
          } else {
            // No matching opener was found, so the closing tag stays a plain tag element.
            statementMarker.drop();
          }
        } else if (isCustomCloseTag(name) && TAGS.contains(tagData.getTagType())) {
          // A known closing tag unwinds until an opener whose definition lists this type as an end
          // tag or as a tag it ends before; user-defined openers have no definition and are
          // discarded.
          TwigBlockStatements.StatementDefinition definition = getDefinition();
          while (!myTagNamesStack.isEmpty() && (definition == null ||
            (!definition.endsBeforeTypes.contains(tagData.getTagType()) && !definition.endTagTypes.contains(tagData.getTagType())))) {
            myTagNamesStack.pop();
            myMarkers.pop().drop();
            definition = getDefinition();
          }
          // If the stack is not empty here, the loop stopped on a non-null definition, so it can
          // be dereferenced.
          if (!myTagNamesStack.isEmpty() && definition.endTagTypes.contains(tagData.getTagType())) {
            myTagNamesStack.pop();
            statementMarker.drop();
            myMarkers.pop().done(definition.getStatementType());
          } else if (!myTagNamesStack.isEmpty() && definition.endsBeforeTypes.contains(tagData.getTagType())){
            myTagNamesStack.pop();
            // The statement ends before this tag: rolling back rewinds to the tag's "{%", the
            // opener is closed there, and the main loop parses the tag again, where it may close
            // an outer statement.
            statementMarker.rollbackTo();
            myMarkers.pop().done(definition.getStatementType());
          } else {
            statementMarker.drop();
          }
        }
      }
    } else {
      statementMarker.drop();
    }
  }

  /**
   * Is 'endSmth' but not 'end'/'end_'
   */
  private static boolean isCustomCloseTag(String name) {
    // Example: "endfor" and "endfoo" are true, "end" and "end_" are false.
    return name.startsWith("end") && !name.equals("end") && !name.equals("end_");
  }

  @Nullable
  private TwigBlockStatements.StatementDefinition getDefinition() {
    // Null when the stack is empty or the top tag has no statement definition, as with
    // user-defined blocks.
    return TwigBlockStatements.getStatementDefinitionByStartTag(
      myTagNamesStack.isEmpty() ? null : myTagNamesStack.peek().getTagType());
  }


  /**
   * Parses only one tag, like {% for i in (0..10) %}. Must starts with {%
   * @return parsed tag data
   */
  @Nullable
  private TwigTagParsingData parseTag() {
    assert myBuilder.getTokenType() == STATEMENT_BLOCK_START;
    // The tag element spans from "{%" through "%}", or to end of file if "%}" never comes; without
    // a tag name only "{%" is consumed and null is returned.
    PsiBuilder.Marker tag = myBuilder.mark();
    myBuilder.advanceLexer();
    if (myBuilder.getTokenType() == TAG_NAME) {
      String name = myBuilder.getTokenText();
      final IElementType tagType = getTagType(name);
      myBuilder.advanceLexer();

      boolean isShortBlock = true;

      // Here the current token is the macro name; parseArguments' first advance skips it, and its
      // loop then skips "(" as an ordinary token.
      if (tagType == MACRO_TAG && myBuilder.lookAhead(1) == LBRACE) {
        parseArguments();
      }

      if (myBuilder.getTokenType() == IDENTIFIER) {
        // The first identifier is parsed with the tag type as parent, before isShortBlock is
        // cleared, so a name plus one identifier still counts as short.
        parseTwigReferenceOrSkip(tagType);
      }

      while (myBuilder.getTokenType() != STATEMENT_BLOCK_END && !myBuilder.eof()) {
        isShortBlock = false;

        // Reserved words are skipped as plain tokens, and tryParseTwigReference is given no parent
        // marker so it starts a new reference.
        if (myBuilder.getTokenType() == IDENTIFIER && !RESERVED_WORDS.contains(myBuilder.getTokenText())) {
          if (tryParseTwigReference(null, tagType)) {
            continue;
          }
        }

        if (myBuilder.getTokenType() == IS) {
          // After "is" and "not" are consumed, the fall-through advance skips the test name so it
          // never becomes a reference.
          parseIsOperator();
        }

        if (myBuilder.getTokenType() == LBRACE_CURL) {
          parseLiteral(RBRACE_CURL);
          continue;
        }
        if (myBuilder.getTokenType() == LBRACE_SQ) {
          parseLiteral(RBRACE_SQ);
          continue;
        }
        myBuilder.advanceLexer();
      }
      if (myBuilder.getTokenType() == STATEMENT_BLOCK_END) {
        myBuilder.advanceLexer();
      }

      tag.done(tagType);
      return new TwigTagParsingData(tagType, isShortBlock, name);
    }
    else {
      tag.error(TwigBundle.message("parsing.error.block.must.start.with.tag.name"));
      return null;
    }
  }

  private void parseArrayExpression() {
    parseLiteral(RBRACE_SQ);
  }

  /**
   * Consumes "is" and an optional "not"; the caller is left on the test name.
   */
  private void parseIsOperator() {
    myBuilder.advanceLexer();
    if (myBuilder.getTokenType() == NOT) {
      myBuilder.advanceLexer(); // {% if a is not null %}
    }
  }


  @NotNull
  private static IElementType getTagType(String tokenText) {
    IElementType type = TAG_NAME_TO_TYPE_MAP.get(tokenText);
    // Names missing from the map, such as user-defined tags, get the generic TAG type.
    return type != null ? type : TAG;
  }

  private void parsePrintBlock() {
    // The element is done even when end of file arrives before "}}".
    assert myBuilder.getTokenType() == PRINT_BLOCK_START;
    PsiBuilder.Marker print = myBuilder.mark();
    myBuilder.advanceLexer();
    while (!myBuilder.eof()) {
      if (myBuilder.getTokenType() == PRINT_BLOCK_END) {
        myBuilder.advanceLexer();
        break;
      }
      if (myBuilder.getTokenType() == LBRACE_CURL) {
        parseLiteral(RBRACE_CURL);
        continue;
      }
      else if (myBuilder.getTokenType() == IDENTIFIER) {
        parseTwigReferenceOrSkip(null);
        continue;
      }
      else if (myBuilder.getTokenType() == LBRACE_SQ) {
        parseLiteral(RBRACE_SQ);
        continue;
      }
      else if (myBuilder.getTokenType() == FILTER) {
        parseFilter();
        continue;
      } else if (myBuilder.getTokenType() == IS) {
        parseIsOperator();
        myBuilder.advanceLexer(); // skip test identifier
        continue;
      }
      myBuilder.advanceLexer();
    }
    print.done(PRINT_BLOCK);
  }

  private void parseCommentBlock() {
    // Skips every token up to and including the comment end, or to end of file.
    assert myBuilder.getTokenType() == COMMENT_START;
    PsiBuilder.Marker comment = myBuilder.mark();
    myBuilder.advanceLexer();
    while (!myBuilder.eof()) {
      if (myBuilder.getTokenType() == COMMENT_END) {
        myBuilder.advanceLexer();
        break;
      }
      myBuilder.advanceLexer();
    }
    comment.done(COMMENT_BLOCK);
  }

  private void parseFilter() {
    // Skips the "|" token; a following name is parsed with FILTER as parent, so only a call like
    // name(...) becomes an element and a bare name is skipped.
    myBuilder.advanceLexer();
    IElementType tokenType = myBuilder.getTokenType();
    if (tokenType == IDENTIFIER) {
      parseTwigReferenceOrSkip(FILTER);
    }
    else if (tokenType == FILTER) {
      myBuilder.advanceLexer(); // Keyword 'filter'
    }
    else {
      // The error is reported without consuming a token; the caller's loop advances.
      myBuilder.error(TwigBundle.message("parser.invalid.filter.name"));
    }
  }

  private void parseTwigReferenceOrSkip(@Nullable IElementType parent) {
    // At least one token is always consumed, which keeps the callers' loops moving.
    if (!tryParseTwigReference(null, parent)) {
      myBuilder.advanceLexer();
    }
  }

  /**
   * Tries to parse variable in a formats like
   *   * variable,
   *   * field.field,
   *   * field.funCall(),
   *   * field['key'|field|funCall()] (only for "variable references", cannot be used in filter)
   */
  private boolean tryParseTwigReference(@Nullable PsiBuilder.Marker parentMarker, @Nullable IElementType parentTag) {
    // {% macro M(arg) %} "arg" -> {% if arg.y.z %}
    if (parentTag != null &&
        parentTag != FILTER && !VARIABLE_SUPPORT_TAGS.contains(parentTag)) {
      // Identifiers inside tags outside VARIABLE_SUPPORT_TAGS never become references.
      return false;
    }
    if (RESERVED_WORDS.contains(myBuilder.getTokenText())) {
      return false;
    }

    // An identifier followed by "(" is a function or method call.
    if (myBuilder.lookAhead(1) == LBRACE) {
      return tryParseFunctionCall(parentMarker, parentTag);
    }

    if (parentTag == FILTER) {
      return false;
    }

    // For "a.b.c": "a" is done as VARIABLE_REFERENCE, then the first pivot is closed as
    // FIELD_REFERENCE over "a.b", and the pivot preceding it becomes FIELD_REFERENCE over "a.b.c".
    PsiBuilder.Marker pivot = parentMarker == null ? myBuilder.mark() : parentMarker.precede();
    if (tryParseVariableOrField(parentMarker)) {

      IElementType delimiterType = myBuilder.getTokenType();
      if (delimiterType == DOT || delimiterType == LBRACE_SQ) {
        return tryParseReferencesChain(pivot, parentTag);
      }

      // No chain follows, so the extra pivot is not needed; the reference itself is already done.
      pivot.drop();
      return true;
    }

    pivot.drop();
    return false;
  }
  private boolean tryParseVariableOrField(PsiBuilder.@Nullable Marker parentMarker) {
    // After "[", the segment is an index expression, e.g. in "a[k]" the expression "k" and "]" are
    // consumed and the parent is done as FIELD_REFERENCE over "a[k]".
    if (parentMarker != null && myBuilder.rawLookup(-1) == LBRACE_SQ) {
      if (parseExpr(RBRACE_SQ)) {
        myBuilder.advanceLexer();
        parentMarker.done(FIELD_REFERENCE);
        return true;
      }
      return false;
    }

    if (myBuilder.getTokenType() != IDENTIFIER) {
      return false;
    }

    PsiBuilder.Marker current = parentMarker == null ? myBuilder.mark() : parentMarker;
    myBuilder.advanceLexer();
    // The first segment of a chain is a variable; later segments are fields.
    current.done(parentMarker == null ? VARIABLE_REFERENCE : FIELD_REFERENCE);
    return true;
  }


  private boolean tryParseFunctionCall(@Nullable PsiBuilder.Marker parentMarker, @Nullable IElementType parentTag) {
    PsiBuilder.Marker pivot = parentMarker == null ? myBuilder.mark() : parentMarker;
    if (!parseArguments()) {
      if (parentMarker == null) {
        pivot.drop();
      }
      // A given parent marker is left for the caller to drop.
      return false;
    }
    // "f(x)" becomes FUNCTION_CALL; "a.m(x)" becomes METHOD_CALL covering "a.m(x)".
    pivot.done(parentMarker == null ? FUNCTION_CALL : METHOD_CALL);

    // Each further argument list wraps the call so far, e.g. "f(1)(2)" nests one FUNCTION_CALL
    // inside another.
    while (myBuilder.getTokenType() == LBRACE) {
      pivot = pivot.precede();
      if (!parseArguments()) {
        pivot.drop();
        return false;
      }
      pivot.done(FUNCTION_CALL);
    }

    IElementType type = myBuilder.getTokenType();
    if (type != DOT && type != LBRACE_SQ) {
      return true;
    }

    return tryParseReferencesChain(pivot.precede(), parentTag);
  }

  private boolean tryParseReferencesChain(@NotNull PsiBuilder.Marker marker, @Nullable IElementType parentTag) {
    // "[" always continues the chain; "." does only when an identifier follows, otherwise the
    // marker is dropped and the dot stays unconsumed.
    if (myBuilder.getTokenType() != DOT || myBuilder.lookAhead(1) == IDENTIFIER) {
      myBuilder.advanceLexer();
      if (tryParseTwigReference(marker, parentTag)) {
        return true;
      }
    }

    marker.drop();
    return false;
  }

  private boolean parseArguments() {
    // Stops at ")" (consumed, true), or at "}}" or end of file with an error and false.
    myBuilder.advanceLexer(); // skip lbrace
    while (!myBuilder.eof() && myBuilder.getTokenType() != PRINT_BLOCK_END) {
      if (myBuilder.getTokenType() == RBRACE) {
        myBuilder.advanceLexer();
        return true;
      }
      if (myBuilder.getTokenType() == LBRACE_CURL) {
        parseLiteral(RBRACE_CURL);
        continue;
      }
      else if (myBuilder.getTokenType() == LBRACE_SQ) {
        parseLiteral(RBRACE_SQ);
        continue;
      }
      else if (myBuilder.getTokenType() == IDENTIFIER) {
        parseTwigReferenceOrSkip(null);
        continue;
      }
      myBuilder.advanceLexer();
    }
    myBuilder.error(TwigBundle.message("parsing.error.unclosed.function.call"));
    return false;
  }

  private void parseParens() {
    PsiBuilder.Marker parens = myBuilder.mark();
    myBuilder.advanceLexer();
    while (!myBuilder.eof() && myBuilder.getTokenType() != PRINT_BLOCK_END) {
      if (myBuilder.getTokenType() == RBRACE) {
        myBuilder.advanceLexer();
        parens.done(PARENTHESIZED_EXPRESSION);
        return;
      }

      // parseExpr returns true at ")" without consuming it, or after consuming a comma, so this
      // loop then closes the group.
      if (parseExpr(RBRACE)) {
        continue;
      }

      myBuilder.advanceLexer();
    }

    parens.drop();
    myBuilder.error(TwigBundle.message("parsing.error.unclosed.literal"));
  }

  /**
   * Parses hash and array literals
   * @param type close bracket type
   */
  private void parseLiteral(IElementType type) {
    // Without the matching close bracket before "}}", ")" or end of file, no element is made and
    // an error is reported.
    PsiBuilder.Marker marker = myBuilder.mark();
    myBuilder.advanceLexer();
    while (!myBuilder.eof() && myBuilder.getTokenType() != PRINT_BLOCK_END && myBuilder.getTokenType() != RBRACE) {
      if (myBuilder.getTokenType() == type) {
        myBuilder.advanceLexer();
        // "{" literals become LITERAL and "[" literals become ARRAY_LITERAL.
        marker.done(type == RBRACE_SQ ? ARRAY_LITERAL : LITERAL);
        return;
      }
      else if (myBuilder.getTokenType() == COLON) {
        myBuilder.advanceLexer(); // skip colon
        // Keys are skipped as plain tokens; the value after ":" is parsed up to a comma or the
        // close bracket.
        if (parseExpr(type)) {
          continue;
        }
      }
      else if (type == RBRACE_SQ && parseArrayValues()) {
        continue;
      } else if (myBuilder.getTokenType() == LBRACE) {
        parseParens();
        continue;
      }
      myBuilder.advanceLexer();
    }
    marker.drop();
    myBuilder.error(TwigBundle.message("parsing.error.unclosed.literal"));
  }

  /**
   * Parses array values
   */
  private boolean parseArrayValues() {
    while (!myBuilder.eof()) {
      PsiBuilder.Marker valueMarker = myBuilder.mark();
      // With COMMA and RBRACE_SQ as end tokens, parseExpr stops on either one without consuming it
      // and returns false only at end of file.
      if (!parseExpr(COMMA, RBRACE_SQ)) {
        valueMarker.drop();
        return false;
      }
      valueMarker.done(ARRAY_VALUE);

      if (myBuilder.getTokenType() == RBRACE_SQ) {
        // The "]" is left for parseLiteral to consume and close the array.
        return true;
      }

      if (myBuilder.getTokenType() == COMMA) {
        myBuilder.advanceLexer(); //skip comma
      }
      else {
        myBuilder.error(TwigBundle.message("parsing.error.unclosed.literal"));
        return false;
      }
    }
    return true;
  }
  
  /**
   * Parses simple expressions, only to the first breakpoint
   */
  private boolean parseExpr(IElementType... endTokens) {
    while (!myBuilder.eof()) {
      // Returns true on reaching an end token without consuming it, true after consuming a comma
      // that is not an end token, and false at end of file.
      if (ArrayUtil.contains(myBuilder.getTokenType(), endTokens)) return true;
      if (myBuilder.getTokenType() == IDENTIFIER) {
        parseTwigReferenceOrSkip(null);
        continue;
      }
      else if (myBuilder.getTokenType() == LBRACE) {
        parseParens();
        continue;
      }
      else if (myBuilder.getTokenType() == LBRACE_CURL) {
        parseLiteral(RBRACE_CURL);
        continue;
      }
      else if (myBuilder.getTokenType() == LBRACE_SQ) {
        parseLiteral(RBRACE_SQ);
        continue;
      } else if (myBuilder.getTokenType() == FILTER) {
        parseFilter();
        continue;
      }
      if (myBuilder.getTokenType() == COMMA) {
        myBuilder.advanceLexer();
        return true;
      }
      myBuilder.advanceLexer();
    }
    return false;
  }

  private static boolean isEndTag(String name, String endName) {
    // For name "foo" both "endfoo" and "end_foo" match.
    return endName.equals("end" + name) || endName.equals("end_" + name);
  }
}
