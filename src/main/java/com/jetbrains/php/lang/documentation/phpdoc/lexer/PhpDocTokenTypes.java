package com.jetbrains.php.lang.documentation.phpdoc.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocElementType;

/**
 * The tokens of the PHPDoc lexer, which lexes the text of a doc comment.
 */
public interface PhpDocTokenTypes {
  /**
   * Each type is its own instance, and tokens are matched against these by identity.
   */
  IElementType DOC_COMMENT_START = new PhpDocElementType("DOC_COMMENT_START");
  IElementType DOC_COMMENT_END = new PhpDocElementType("DOC_COMMENT_END");
  IElementType DOC_LEADING_ASTERISK = new PhpDocElementType("DOC_LEADING_ASTERISK");
  /**
   * The asterisk that starts a comment line; the lexer has one kind of leading asterisk only.
   */
  IElementType DOC_COMMENT_LEADING_ASTERISK = DOC_LEADING_ASTERISK;
  IElementType DOC_WHITESPACE = new PhpDocElementType("DOC_WHITESPACE");
  IElementType DOC_TEXT = new PhpDocElementType("DOC_TEXT");
  IElementType DOC_IGNORED = new PhpDocElementType("DOC_IGNORED");

  /**
   * The parser hands each tag name to the registered tag parser; it also ends the value of the tag
   * before it.
   */
  IElementType DOC_TAG_NAME = new PhpDocElementType("DOC_TAG_NAME");
  IElementType DOC_IDENTIFIER = new PhpDocElementType("DOC_IDENTIFIER");
  IElementType DOC_VARIABLE = new PhpDocElementType("DOC_VARIABLE");
  IElementType DOC_NAMESPACE = new PhpDocElementType("DOC_NAMESPACE");
  IElementType DOC_STATIC = new PhpDocElementType("DOC_STATIC");
  IElementType DOC_STRING = new PhpDocElementType("DOC_STRING");
  IElementType DOC_URL = new PhpDocElementType("DOC_URL");
  IElementType DOC_UNLIMITED = new PhpDocElementType("DOC_UNLIMITED");

  IElementType DOC_PIPE = new PhpDocElementType("DOC_PIPE");
  IElementType DOC_AMPERSAND = new PhpDocElementType("DOC_AMPERSAND");
  IElementType DOC_QUESTION_MARK = new PhpDocElementType("DOC_QUESTION_MARK");
  IElementType DOC_COMMA = new PhpDocElementType("DOC_COMMA");
  IElementType DOC_DOT = new PhpDocElementType("DOC_DOT");
  IElementType DOC_HASH = new PhpDocElementType("DOC_HASH");
  IElementType DOC_LPAREN = new PhpDocElementType("DOC_LPAREN");
  IElementType DOC_RPAREN = new PhpDocElementType("DOC_RPAREN");
  /**
   * A tag name right after this token opens an inline tag, which the tag parser ends at
   * DOC_RBRACE.
   */
  IElementType DOC_LBRACE = new PhpDocElementType("DOC_LBRACE");
  IElementType DOC_RBRACE = new PhpDocElementType("DOC_RBRACE");
  IElementType DOC_LBRACKET = new PhpDocElementType("DOC_LBRACKET");
  IElementType DOC_RBRACKET = new PhpDocElementType("DOC_RBRACKET");
  IElementType DOC_LAB = new PhpDocElementType("DOC_LAB");
  IElementType DOC_RAB = new PhpDocElementType("DOC_RAB");

  /**
   * The description part of a method tag, a node built by the method tag parser.
   */
  IElementType DOC_METHOD_DESCRIPTION = new PhpDocElementType("DOC_METHOD_DESCRIPTION");

  /**
   * Highlighting only: a run of plain comment text joined for the HTML layer.
   */
  IElementType DOC_COMMENT_DATA = new PhpDocElementType("DOC_COMMENT_DATA");
  /**
   * Highlighting only: the types identifiers and tag names are reported with in the editor.
   */
  IElementType DOC_IDENTIFIER_FOR_EDITOR = new PhpDocElementType("DOC_IDENTIFIER_FOR_EDITOR");
  IElementType DOC_TAG_NAME_FOR_EDITOR = new PhpDocElementType("DOC_TAG_NAME_FOR_EDITOR");

  /**
   * A tag's value runs until the next tag or the end of the comment.
   */
  TokenSet DOC_TAG_VALUE_END = TokenSet.create(DOC_TAG_NAME, DOC_COMMENT_END);
}
