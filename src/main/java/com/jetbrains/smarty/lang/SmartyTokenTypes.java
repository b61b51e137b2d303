package com.jetbrains.smarty.lang;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Tokens of Smarty templates and config files, and the sets the highlighter colors them by.
 */
public interface SmartyTokenTypes {
  /** The left delimiter opening a tag, "{". */
  IElementType START_TAG_START = new SmartyElementType("START_TAG_START");
  /** The left delimiter and slash opening a closing tag, "{/". */
  IElementType END_TAG_START = new SmartyElementType("END_TAG_START");
  /** The right delimiter, "}". */
  IElementType TAG_END = new SmartyElementType("TAG_END");
  /** A whole comment, from "{*" to "*}" in templates, or from "#" to the line end in config files. */
  IElementType COMMENT = new SmartyElementType("COMMENT");
  /**
   * Whitespace inside a tag only; text outside tags is template data, not this token.
   */
  IElementType WHITE_SPACE = new SmartyElementType("WHITE_SPACE");
  /**
   * A character no token starts with, as a lone "&".
   */
  IElementType BAD_CHARACTER = new SmartyElementType("BAD_CHARACTER");

  /** The function name right after a tag's left delimiter, as "if" in "{if $a}". */
  IElementType PREDEFINED_FUNCTION = new SmartyElementType("PREDEFINED_FUNCTION");
  /**
   * A name not read as a keyword; a word right after "$", ".", "->" or "|" is always a name, even
   * one that spells a keyword.
   */
  IElementType IDENTIFIER = new SmartyElementType("IDENTIFIER");
  /**
   * Digits, with dot groups only where a digit follows the dot, as "3.14"; no sign or exponent.
   */
  IElementType NUMBER = new SmartyElementType("NUMBER");
  IElementType SINGLE_QUOTE = new SmartyElementType("SINGLE_QUOTE");
  IElementType DOUBLE_QUOTE = new SmartyElementType("DOUBLE_QUOTE");
  /**
   * The text between the quotes; each quote is a token of its own.
   */
  IElementType STRING_LITERAL = new SmartyElementType("STRING_LITERAL");

  IElementType DOLLAR = new SmartyElementType("DOLLAR");
  IElementType SHARP = new SmartyElementType("SHARP");
  IElementType AT = new SmartyElementType("AT");
  IElementType DOT = new SmartyElementType("DOT");
  IElementType ARROW = new SmartyElementType("ARROW");
  IElementType COLON_COLON = new SmartyElementType("COLON_COLON");
  /**
   * In no highlight set, so it gets only the Smarty background.
   */
  IElementType BACK_SLASH = new SmartyElementType("BACK_SLASH");
  IElementType COLON = new SmartyElementType("COLON");
  IElementType COMMA = new SmartyElementType("COMMA");
  /** The bar before a modifier, as in "$a|escape". */
  IElementType PIPE = new SmartyElementType("PIPE");
  IElementType EQ = new SmartyElementType("EQ");
  IElementType LBRACKET = new SmartyElementType("LBRACKET");
  IElementType RBRACKET = new SmartyElementType("RBRACKET");
  IElementType LPAR = new SmartyElementType("LPAR");
  IElementType RPAR = new SmartyElementType("RPAR");

  /**
   * Also "===", whose third "=" the lexer folds into this token.
   */
  IElementType EQEQ = new SmartyElementType("EQEQ");
  /**
   * Also "!==".
   */
  IElementType NOT_EQ = new SmartyElementType("NOT_EQ");
  IElementType LT = new SmartyElementType("LT");
  IElementType GT = new SmartyElementType("GT");
  IElementType LE = new SmartyElementType("LE");
  IElementType GE = new SmartyElementType("GE");
  IElementType PLUS = new SmartyElementType("PLUS");
  IElementType MINUS = new SmartyElementType("MINUS");
  IElementType MUL = new SmartyElementType("MUL");
  IElementType DIV = new SmartyElementType("DIV");
  IElementType MOD = new SmartyElementType("MOD");
  /**
   * The "!" sign only; the word "not" is a KEYWORD.
   */
  IElementType NOT = new SmartyElementType("NOT");
  /**
   * "&&" here and "||" in OR; the words "and" and "or" are KEYWORD tokens.
   */
  IElementType AND = new SmartyElementType("AND");
  IElementType OR = new SmartyElementType("OR");
  IElementType QUESTION = new SmartyElementType("QUESTION");

  /** Word operators and constants: "eq", "neq", "gt", "and", "mod", "is", "even", "true", "null"... */
  IElementType KEYWORD = new SmartyElementType("KEYWORD");
  /**
   * The "as" of a loop tag.
   */
  IElementType AS_KEYWORD = new SmartyElementType("AS_KEYWORD");
  IElementType STEP_KEYWORD = new SmartyElementType("STEP_KEYWORD");
  IElementType TO_KEYWORD = new SmartyElementType("TO_KEYWORD");

  /**
   * Quotes and string text share one color.
   */
  TokenSet STRING_LITERALS = TokenSet.create(SINGLE_QUOTE, DOUBLE_QUOTE, STRING_LITERAL);
  /**
   * Function names after the left delimiter are colored as keywords.
   */
  TokenSet KEYWORDS = TokenSet.create(PREDEFINED_FUNCTION, KEYWORD, AS_KEYWORD, STEP_KEYWORD, TO_KEYWORD);
  /**
   * Besides arithmetic and comparison, the punctuation of variables and members: "$", "#", "@",
   * ".", "->", "::".
   */
  TokenSet OPERATORS = TokenSet.create(EQEQ, NOT_EQ, LT, GT, LE, GE, PLUS, MINUS, MUL, DIV, MOD, NOT, AND, OR, QUESTION, EQ, PIPE,
                                       COLON, COLON_COLON, ARROW, DOT, COMMA, AT, SHARP, DOLLAR);
  /**
   * Tag delimiters are colored as brackets along with "[]" and "()".
   */
  TokenSet BRACKETS = TokenSet.create(START_TAG_START, END_TAG_START, TAG_END, LBRACKET, RBRACKET, LPAR, RPAR);
}
