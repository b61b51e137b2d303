package com.jetbrains.php.lang.highlighter;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Highlighting of a PHP file: the tokens of the PHP highlighting lexer (with its doc comment and
 * string layers) mapped to the PHP keys. PHP code is laid over the PHP_SCRIPTING background; the
 * template text (HTML) gets no PHP key, the HTML in doc comments gets the doc comment's keys.
 */
public class PhpFileSyntaxHighlighter extends SyntaxHighlighterBase {
  /**
   * Filled once in the static block and only read afterwards. A later put for the same token
   * replaces an earlier one, so the order of the block matters.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<>();

  static {
    fillMap(ATTRIBUTES, PhpTokenTypes.tsKEYWORDS, PhpHighlightingData.KEYWORD);
    // These tokens are overwritten by the operator fill below and then given the keyword key
    // again.
    fillMap(ATTRIBUTES, PhpTokenTypes.tsLIT_OPS, PhpHighlightingData.KEYWORD);
    fillMap(ATTRIBUTES, PhpTokenTypes.CAST_OPERATORS, PhpHighlightingData.KEYWORD);
    fillMap(ATTRIBUTES, PhpTokenTypes.tsPHP_OPENING_TAGS, PhpHighlightingData.PHP_TAG);
    ATTRIBUTES.put(PhpTokenTypes.PHP_CLOSING_TAG, PhpHighlightingData.PHP_TAG);

    ATTRIBUTES.put(PhpTokenTypes.IDENTIFIER, PhpHighlightingData.IDENTIFIER);
    ATTRIBUTES.put(PhpTokenTypes.VARIABLE, PhpHighlightingData.VAR);
    ATTRIBUTES.put(PhpTokenTypes.VARIABLE_NAME, PhpHighlightingData.VAR);
    ATTRIBUTES.put(PhpTokenTypes.DOLLAR, PhpHighlightingData.VAR);
    ATTRIBUTES.put(PhpTokenTypes.DOLLAR_LBRACE, PhpHighlightingData.VAR);
    fillMap(ATTRIBUTES, PhpTokenTypes.tsNUMBERS, PhpHighlightingData.NUMBER);

    fillMap(ATTRIBUTES, TokenSet.create(PhpTokenTypes.STRING_LITERAL, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE,
                                        PhpTokenTypes.STRING_NEW_LINE, PhpTokenTypes.chLDOUBLE_QUOTE,
                                        PhpTokenTypes.chRDOUBLE_QUOTE, PhpTokenTypes.chLSINGLE_QUOTE,
                                        PhpTokenTypes.chRSINGLE_QUOTE), PhpHighlightingData.STRING);
    fillMap(ATTRIBUTES, TokenSet.create(PhpTokenTypes.chLBACKTRICK, PhpTokenTypes.chRBACKTRICK), PhpHighlightingData.EXEC_COMMAND);
    fillMap(ATTRIBUTES, TokenSet.create(PhpTokenTypes.ESCAPE_SEQUENCE, StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN),
            PhpHighlightingData.ESCAPE_SEQUENCE);
    fillMap(ATTRIBUTES, TokenSet.create(StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN,
                                        StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN), PhpHighlightingData.INVALID_ESCAPE_SEQUENCE);
    fillMap(ATTRIBUTES, TokenSet.create(PhpTokenTypes.HEREDOC_START, PhpTokenTypes.HEREDOC_END), PhpHighlightingData.HEREDOC_ID);
    ATTRIBUTES.put(PhpTokenTypes.HEREDOC_CONTENTS, PhpHighlightingData.HEREDOC_CONTENT);

    fillMap(ATTRIBUTES, PhpTokenTypes.COMMENTS, PhpHighlightingData.COMMENT);
    fillMap(ATTRIBUTES, TokenSet.create(PhpDocStubElementTypes.DOC_COMMENT, PhpDocTokenTypes.DOC_COMMENT_START,
                                        PhpDocTokenTypes.DOC_COMMENT_END, PhpDocTokenTypes.DOC_LEADING_ASTERISK,
                                        PhpDocTokenTypes.DOC_TEXT, PhpDocTokenTypes.DOC_WHITESPACE,
                                        PhpDocTokenTypes.DOC_COMMENT_DATA, PhpDocTokenTypes.DOC_IGNORED,
                                        PhpDocTokenTypes.DOC_URL, PhpDocTokenTypes.DOC_STRING), PhpHighlightingData.DOC_COMMENT);
    ATTRIBUTES.put(PhpDocTokenTypes.DOC_TAG_NAME_FOR_EDITOR, PhpHighlightingData.DOC_TAG);
    ATTRIBUTES.put(PhpDocTokenTypes.DOC_TAG_NAME, PhpHighlightingData.DOC_TAG);
    ATTRIBUTES.put(PhpDocTokenTypes.DOC_IDENTIFIER_FOR_EDITOR, PhpHighlightingData.DOC_IDENTIFIER);
    ATTRIBUTES.put(PhpDocTokenTypes.DOC_IDENTIFIER, PhpHighlightingData.DOC_IDENTIFIER);
    ATTRIBUTES.put(PhpDocTokenTypes.DOC_VARIABLE, PhpHighlightingData.DOC_VAR);
    // the HTML layer over a doc comment's text: its text is doc comment text, its tags are the doc comment's markup
    ATTRIBUTES.put(XmlTokenType.XML_DATA_CHARACTERS, PhpHighlightingData.DOC_COMMENT);

    // This must come before the keyword fill and the instanceof and concatenation puts after it.
    // Moving it after them turns those tokens into operation signs.
    fillMap(ATTRIBUTES, TokenSet.orSet(PhpTokenTypes.tsBINARY_OPS, PhpTokenTypes.tsUNARY_PREFIX_OPS,
                                       TokenSet.create(PhpTokenTypes.opQUEST, PhpTokenTypes.opCOLON, PhpTokenTypes.opHASH_ARRAY,
                                                       PhpTokenTypes.opVARIADIC, PhpTokenTypes.ARROW,
                                                       PhpTokenTypes.SCOPE_RESOLUTION, PhpTokenTypes.NAMESPACE_RESOLUTION)),
            PhpHighlightingData.OPERATION_SIGN);
    // keywords among the binary operators (instanceof, and, or, xor) keep the keyword key
    fillMap(ATTRIBUTES, PhpTokenTypes.tsLIT_OPS, PhpHighlightingData.KEYWORD);
    // Put on its own, so instanceof gets the keyword key whether or not tsLIT_OPS contains it.
    ATTRIBUTES.put(PhpTokenTypes.kwINSTANCEOF, PhpHighlightingData.KEYWORD);
    // Replaces the operation sign key. PHP_CONCATENATION falls back to PHP_OPERATION_SIGN, so it
    // looks the same until a scheme sets it.
    ATTRIBUTES.put(PhpTokenTypes.opCONCAT, PhpHighlightingData.PHP_CONCATENATION);
    fillMap(ATTRIBUTES, PhpTokenTypes.tsBRACES, PhpHighlightingData.BRACES);
    fillMap(ATTRIBUTES, PhpTokenTypes.tsBRACKETS, PhpHighlightingData.BRACKETS);
    fillMap(ATTRIBUTES, TokenSet.create(PhpTokenTypes.chLPAREN, PhpTokenTypes.chRPAREN), PhpHighlightingData.PARENTHESES);
    ATTRIBUTES.put(PhpTokenTypes.opCOMMA, PhpHighlightingData.COMMA);
    ATTRIBUTES.put(PhpTokenTypes.opSEMICOLON, PhpHighlightingData.SEMICOLON);
    ATTRIBUTES.put(PhpTokenTypes.ATTRIBUTE_START, PhpHighlightingData.ATTRIBUTE);
    ATTRIBUTES.put(TokenType.BAD_CHARACTER, PhpHighlightingData.BAD_CHARACTER);
  }

  /**
   * Both may be null. They are only resolved when the highlighting lexer is built.
   */
  private final Lexer myLexer;
  private final Project myProject;

  public PhpFileSyntaxHighlighter() {
    this(null, null);
  }

  public PhpFileSyntaxHighlighter(@Nullable Lexer lexer) {
    this(lexer, null);
  }

  /**
   * A lexer that is not already a PHP highlighting lexer gets the doc comment and string layers
   * put over it; without one the default PHP lexer is used.
   */
  public PhpFileSyntaxHighlighter(@Nullable Lexer lexer, @Nullable Project project) {
    myLexer = lexer;
    myProject = project;
  }

  @Override
  public @NotNull Lexer getHighlightingLexer() {
    // A lexer that is already a PhpHighlightingLexer is returned as is, and myProject is not
    // applied to it. Otherwise each call builds a new layered lexer.
    return myLexer instanceof PhpHighlightingLexer ? myLexer : new PhpHighlightingLexer(myProject, myLexer);
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    // Checked before the map lookup, so template text never gets the PHP_SCRIPTING background
    // whatever the map holds.
    if (tokenType == PhpTokenTypes.HTML) return EMPTY;
    TextAttributesKey key = ATTRIBUTES.get(tokenType);
    // XML tokens missing from the map, such as the HTML tags in a doc comment, get the doc markup
    // key. XML_DATA_CHARACTERS is in the map, so it keeps DOC_COMMENT.
    if (key == null && tokenType.getLanguage().isKindOf(XMLLanguage.INSTANCE)) key = PhpHighlightingData.DOC_MARKUP;
    // The background comes first so the token's own key is laid over it. A token with no key still
    // gets the PHP_SCRIPTING background.
    return key != null ? pack(PhpHighlightingData.PHP_SCRIPTING, key) : pack(PhpHighlightingData.PHP_SCRIPTING);
  }
}
