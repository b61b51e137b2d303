package com.jetbrains.twig.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.twig.TwigTokenTypes;

import java.util.Map;

/**
 * Words that the Twig lexer gives their own token types inside tags and print blocks; any other
 * word is an identifier.
 */
public interface TwigKeywords {
  /**
   * These four words are not in KEYWORDS, so the map gives them no token type.
   */
  String VERBATIM = "verbatim";
  String RAW = "raw";
  String END_VERBATIM = "endverbatim";
  String END_RAW = "endraw";

  /**
   * Map.ofEntries rejects a duplicate key when the interface initialises, so each word may appear
   * only once. "none" and "null" share one token type.
   */
  Map<String, IElementType> KEYWORDS = Map.ofEntries(
    Map.entry("and", TwigTokenTypes.AND),
    Map.entry("or", TwigTokenTypes.OR),
    Map.entry("not", TwigTokenTypes.NOT),
    Map.entry("in", TwigTokenTypes.IN),
    Map.entry("is", TwigTokenTypes.IS),
    Map.entry("as", TwigTokenTypes.AS_KEYWORD),
    Map.entry("import", TwigTokenTypes.IMPORT_KEYWORD),
    Map.entry("with", TwigTokenTypes.WITH_KEYWORD),
    Map.entry("only", TwigTokenTypes.ONLY_KEYWORD),
    Map.entry("if", TwigTokenTypes.IF_KEYWORD),
    Map.entry("none", TwigTokenTypes.NONE),
    Map.entry("null", TwigTokenTypes.NONE),
    Map.entry("b-and", TwigTokenTypes.RESERVED_ID),
    Map.entry("b-or", TwigTokenTypes.RESERVED_ID),
    Map.entry("b-xor", TwigTokenTypes.RESERVED_ID),
    Map.entry("matches", TwigTokenTypes.RESERVED_ID),
    Map.entry("starts", TwigTokenTypes.RESERVED_ID),
    Map.entry("ends", TwigTokenTypes.RESERVED_ID)
  );
}
