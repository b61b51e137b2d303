// Stand-in for the IDE platform's HTML syntax highlighter: the XML lexer's tokens of HTML text with the HTML colour keys.
package com.intellij.ide.highlighter;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.lang.xml.XmlLexer;
import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public class HtmlFileHighlighter extends SyntaxHighlighterBase {
  public static final TextAttributesKey HTML_TAG = createTextAttributesKey("HTML_TAG", DefaultLanguageHighlighterColors.MARKUP_TAG);
  public static final TextAttributesKey HTML_TAG_NAME = createTextAttributesKey("HTML_TAG_NAME");
  public static final TextAttributesKey HTML_ATTRIBUTE_NAME = createTextAttributesKey("HTML_ATTRIBUTE_NAME");
  public static final TextAttributesKey HTML_ATTRIBUTE_VALUE = createTextAttributesKey("HTML_ATTRIBUTE_VALUE");
  public static final TextAttributesKey HTML_COMMENT = createTextAttributesKey("HTML_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  /** The name right after a tag's '<' or '</' (the XML lexer gives tag and attribute names one type). */
  public static final IElementType XML_TAG_NAME = new IElementType("XML_TAG_NAME", XMLLanguage.INSTANCE);

  private static final TokenSet TAG = TokenSet.create(XmlTokenType.XML_START_TAG_START, XmlTokenType.XML_END_TAG_START,
    XmlTokenType.XML_TAG_END, XmlTokenType.XML_EMPTY_ELEMENT_END, XmlTokenType.XML_EQ);
  private static final TokenSet VALUE = TokenSet.create(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER,
    XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER);
  private static final TokenSet COMMENT = TokenSet.create(XmlTokenType.XML_COMMENT_START, XmlTokenType.XML_COMMENT_CHARACTERS,
    XmlTokenType.XML_COMMENT_END);

  @Override
  public @NotNull Lexer getHighlightingLexer() {
    // Plain XML lexing here, so embedded script and style text is not highlighted in its own
    // language, unlike the platform's HTML lexer.
    return new DelegateLexer(new XmlLexer()) {
      private IElementType myPrevious;

      @Override
      public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myPrevious = null;
        super.start(buffer, startOffset, endOffset, initialState);
      }

      @Override
      public IElementType getTokenType() {
        IElementType type = super.getTokenType();
        boolean afterTagStart = myPrevious == XmlTokenType.XML_START_TAG_START || myPrevious == XmlTokenType.XML_END_TAG_START;
        return type == XmlTokenType.XML_NAME && afterTagStart ? XML_TAG_NAME : type;
      }

      @Override
      public void advance() {
        myPrevious = super.getTokenType();
        super.advance();
      }
    };
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    if (tokenType == XML_TAG_NAME) return pack(HTML_TAG, HTML_TAG_NAME);
    if (tokenType == XmlTokenType.XML_NAME) return pack(HTML_TAG, HTML_ATTRIBUTE_NAME);
    if (VALUE.contains(tokenType)) return pack(HTML_TAG, HTML_ATTRIBUTE_VALUE);
    if (TAG.contains(tokenType)) return pack(HTML_TAG);
    if (COMMENT.contains(tokenType)) return pack(HTML_COMMENT);
    return EMPTY;
  }
}
