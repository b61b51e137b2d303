/*
 * Declares the Twig token types and groups them into TokenSets. STRING_LITERALS, KEYWORDS,
 * OPERATORS, PARENTHS and COMMENTS decide colours in TwigHighlighter, where a type in no set and
 * without its own entry gets only the background colour. START_DELIMITERS and END_DELIMITERS hold
 * the opening and closing delimiters of comment, statement and print blocks. As interface fields,
 * all of these are public static final and are created once, when the interface is first used. The
 * string passed to each constructor is the type's debug name.
 */
package com.jetbrains.twig;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.OuterLanguageElementType;
import com.intellij.psi.tree.TokenSet;

public interface TwigTokenTypes {
    /**
     * Not in any set; TwigHighlighter maps it on its own to the bad-character colour.
     */
    IElementType BAD_CHARACTER = new TwigElementType("BAD_CHARACTER");

    /**
     * COMMENT_TEXT and WHITE_SPACE are merged into single runs by TwigLexer, and COMMENT_TEXT is
     * the only type the index builder searches.
     */
    IElementType COMMENT_TEXT = new TwigElementType("COMMENT_TEXT");
    IElementType WHITE_SPACE = new TwigElementType("WHITE_SPACE");
    IElementType COMMENT_START = new TwigElementType("COMMENT_START");
    IElementType COMMENT_END = new TwigElementType("COMMENT_END");

    /**
     * Each block kind has a start and an end type. Both fall in PARENTHS, so they are coloured as
     * brackets, and in the delimiter sets at the end.
     */
    IElementType PRINT_BLOCK_START = new TwigElementType("PRINT_BLOCK_START");
    IElementType PRINT_BLOCK_END = new TwigElementType("PRINT_BLOCK_END");
    IElementType STATEMENT_BLOCK_START = new TwigElementType("STATEMENT_BLOCK_START");
    IElementType STATEMENT_BLOCK_END = new TwigElementType("STATEMENT_BLOCK_END");

    /**
     * The word operators OR, AND, NOT, IN, IS and NOT_IN belong to KEYWORDS, not OPERATORS, so
     * "not in" is coloured like a keyword. EQ_EQ and NOT_EQ are in OPERATORS.
     */
    IElementType OR = new TwigElementType("OR");
    IElementType AND = new TwigElementType("AND");
    IElementType NOT = new TwigElementType("NOT");
    IElementType IN = new TwigElementType("IN");
    IElementType IS = new TwigElementType("IS");
    IElementType NOT_IN = new TwigElementType("NOT_IN");
    IElementType EQ = new TwigElementType("EQ");
    IElementType EQ_EQ = new TwigElementType("EQ_EQ");
    IElementType NOT_EQ = new TwigElementType("NOT_EQ");

    IElementType LT = new TwigElementType("LT");
    IElementType GT = new TwigElementType("GT");
    IElementType LE = new TwigElementType("LE");
    IElementType GE = new TwigElementType("GE");

    IElementType PLUS = new TwigElementType("PLUS");
    IElementType MINUS = new TwigElementType("MINUS");
    IElementType CONCAT = new TwigElementType("CONCAT");

    IElementType MUL = new TwigElementType("MUL");
    IElementType DIV = new TwigElementType("DIV");
    IElementType MOD = new TwigElementType("MOD");
    IElementType DIV_DIV = new TwigElementType("DIV_DIV");
    IElementType RANGE = new TwigElementType("RANGE");

    IElementType POW = new TwigElementType("POW");

    /**
     * All four of these are in KEYWORDS, like IF_KEYWORD further down.
     */
    IElementType AS_KEYWORD = new TwigElementType("AS_KEYWORD");
    IElementType IMPORT_KEYWORD = new TwigElementType("IMPORT_KEYWORD");
    IElementType WITH_KEYWORD = new TwigElementType("WITH_KEYWORD");
    IElementType ONLY_KEYWORD = new TwigElementType("ONLY_KEYWORD");

    /**
     * TAG_NAME is in KEYWORDS and IDENTIFIER has its own colour entry. VAR_IDENTIFIER is in
     * neither, so it shows only the background colour.
     */
    IElementType TAG_NAME = new TwigElementType("TAG_NAME");
    IElementType IDENTIFIER = new TwigElementType("IDENTIFIER");
    IElementType VAR_IDENTIFIER = new TwigElementType("VAR_IDENTIFIER");
    IElementType RESERVED_ID = new TwigElementType("RESERVED_ID");
    /**
     * NUMBER has its own colour entry, while BOOLEAN and NONE are coloured as keywords.
     */
    IElementType NUMBER = new TwigElementType("NUMBER");
    IElementType BOOLEAN = new TwigElementType("BOOLEAN");
    IElementType NONE = new TwigElementType("NONE");

    IElementType LBRACE_SQ = new TwigElementType("LBRACE_SQ");
    IElementType RBRACE_SQ = new TwigElementType("RBRACE_SQ");

    /**
     * COLON and COMMA are coloured as operators, while all three bracket pairs are in PARENTHS.
     */
    IElementType COLON = new TwigElementType("COLON");
    IElementType COMMA = new TwigElementType("COMMA");
    IElementType LBRACE = new TwigElementType("LBRACE");
    IElementType RBRACE = new TwigElementType("RBRACE");
    IElementType LBRACE_CURL = new TwigElementType("LBRACE_CURL");
    IElementType RBRACE_CURL = new TwigElementType("RBRACE_CURL");

    /**
     * FILTER, DOT and QUESTION all fall in OPERATORS.
     */
    IElementType FILTER = new TwigElementType("FILTER");
    IElementType DOT = new TwigElementType("DOT");
    IElementType QUESTION = new TwigElementType("QUESTION");

    IElementType IF_KEYWORD = new TwigElementType("IF_KEYWORD");

    /**
     * The quote types and STRING_TEXT together make up STRING_LITERALS, so a string's quotes share
     * the colour of its content.
     */
    IElementType DOUBLE_QUOTE = new TwigElementType("DOUBLE_QUOTE");
    IElementType STRING_TEXT = new TwigElementType("STRING_TEXT");
    IElementType SINGLE_QUOTE = new TwigElementType("SINGLE_QUOTE");

    /**
     * TEMPLATE_HTML_TEXT is the type TwigLexer merges and TwigHighlighter passes to the
     * data-language layer. OUTER_ELEMENT_TYPE is an OuterLanguageElementType tied to
     * TwigLanguage.INSTANCE.
     */
    IElementType TEMPLATE_HTML_TEXT = new TwigElementType("TWIG_TEMPLATE_HTML_TEXT");
    IElementType OUTER_ELEMENT_TYPE = new OuterLanguageElementType("TWIG_FRAGMENT", TwigLanguage.INSTANCE);

    /**
     * Merged into single runs by TwigLexer, and in no colour set, so it gets only the background
     * colour.
     */
    IElementType VERBATIM_CONTENT = new TwigElementType("VERBATIM_CONTENT");

    TokenSet STRING_LITERALS = TokenSet.create(SINGLE_QUOTE, DOUBLE_QUOTE, STRING_TEXT);
    TokenSet KEYWORDS = TokenSet.create(RESERVED_ID, BOOLEAN, NONE, IN, IS, NOT, AND, OR, NOT_IN, TAG_NAME, AS_KEYWORD,
            IMPORT_KEYWORD, IF_KEYWORD, WITH_KEYWORD, ONLY_KEYWORD);
    TokenSet OPERATORS = TokenSet.create(EQ_EQ, NOT_EQ, LT, GT, LE, GE, PLUS, MINUS, CONCAT, MUL, DIV, MOD, DIV_DIV,
            RANGE, POW, DOT, QUESTION, COMMA, COLON, FILTER, EQ);
    TokenSet PARENTHS = TokenSet.create(LBRACE, RBRACE, LBRACE_SQ, RBRACE_SQ, PRINT_BLOCK_START, PRINT_BLOCK_END,
            STATEMENT_BLOCK_START, STATEMENT_BLOCK_END, LBRACE_CURL, RBRACE_CURL);
    TokenSet COMMENTS = TokenSet.create(COMMENT_START, COMMENT_TEXT, COMMENT_END);

    /**
     * Each start type here has its matching end type in END_DELIMITERS: comment, statement and
     * print.
     */
    TokenSet START_DELIMITERS = TokenSet.create(COMMENT_START, STATEMENT_BLOCK_START, PRINT_BLOCK_START);
    TokenSet END_DELIMITERS = TokenSet.create(COMMENT_END, STATEMENT_BLOCK_END, PRINT_BLOCK_END);
}
