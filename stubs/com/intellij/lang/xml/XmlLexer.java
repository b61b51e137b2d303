// Stand-in for the IDE platform's XML lexer: tags, attributes, text, comments, CDATA, processing instructions and doctype of XML text.
package com.intellij.lang.xml;

import com.intellij.lexer.LexerBase;
import com.intellij.lexer.LexerPosition;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class XmlLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  /**
   * Lexes the whole range at once and ignores initialState.
   */
  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    tokenize(startOffset);
    myStarts.add(endOffset);
  }

  private void add(IElementType type, int start) {
    myTypes.add(type);
    myStarts.add(start);
  }

  private boolean at(int i, String s) {
    if (i + s.length() > myEnd) return false;
    for (int k = 0; k < s.length(); k++) if (myBuffer.charAt(i + k) != s.charAt(k)) return false;
    return true;
  }

  private int indexOf(String s, int from) {
    for (int i = from; i <= myEnd - s.length(); i++) if (at(i, s)) return i;
    return -1;
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.';
  }

  private void tokenize(int i) {
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      if (Character.isWhitespace(c)) {
        int start = i;
        while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
        add(TokenType.WHITE_SPACE, start);
      }
      else if (at(i, "<!--")) {
        add(XmlTokenType.XML_COMMENT_START, i);
        int close = indexOf("-->", i + 4);
        int bodyEnd = close < 0 ? myEnd : close;
        if (bodyEnd > i + 4) add(XmlTokenType.XML_COMMENT_CHARACTERS, i + 4);
        if (close >= 0) add(XmlTokenType.XML_COMMENT_END, close);
        i = close < 0 ? myEnd : close + 3;
      }
      else if (at(i, "<![CDATA[")) {
        add(XmlTokenType.XML_CDATA_START, i);
        int close = indexOf("]]>", i + 9);
        int bodyEnd = close < 0 ? myEnd : close;
        if (bodyEnd > i + 9) add(XmlTokenType.XML_DATA_CHARACTERS, i + 9);
        if (close >= 0) add(XmlTokenType.XML_CDATA_END, close);
        i = close < 0 ? myEnd : close + 3;
      }
      else if (at(i, "<?")) {
        int close = indexOf("?>", i + 2);
        // One token for the whole instruction or doctype; the platform's lexer splits these into
        // several.
        add(XmlTokenType.XML_PI, i);
        i = close < 0 ? myEnd : close + 2;
      }
      else if (at(i, "<!")) {
        int close = indexOf(">", i + 2);
        add(XmlTokenType.XML_DOCTYPE, i);
        i = close < 0 ? myEnd : close + 1;
      }
      else if (c == '<') {
        boolean end = at(i, "</");
        add(end ? XmlTokenType.XML_END_TAG_START : XmlTokenType.XML_START_TAG_START, i);
        i = tag(i + (end ? 2 : 1));
      }
      else {
        int start = i;
        while (i < myEnd && myBuffer.charAt(i) != '<' && !Character.isWhitespace(myBuffer.charAt(i))) i++;
        add(XmlTokenType.XML_DATA_CHARACTERS, start);
      }
    }
  }

  /** The inside of a tag from its name to its closing bracket; returns the offset after it. */
  private int tag(int i) {
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      if (Character.isWhitespace(c)) {
        int start = i;
        while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
        add(TokenType.WHITE_SPACE, start);
      }
      else if (c == '>') {
        add(XmlTokenType.XML_TAG_END, i);
        return i + 1;
      }
      else if (at(i, "/>")) {
        add(XmlTokenType.XML_EMPTY_ELEMENT_END, i);
        return i + 2;
      }
      else if (c == '=') {
        add(XmlTokenType.XML_EQ, i++);
      }
      else if (c == '"' || c == '\'') {
        add(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, i++);
        int start = i;
        while (i < myEnd && myBuffer.charAt(i) != c && myBuffer.charAt(i) != '<') i++;
        if (i > start) add(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, start);
        if (i < myEnd && myBuffer.charAt(i) == c) add(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, i++);
      }
      else if (c == '<') {
        return i;
      }
      else if (isNameChar(c)) {
        int start = i;
        while (i < myEnd && isNameChar(myBuffer.charAt(i))) i++;
        add(XmlTokenType.XML_NAME, start);
      }
      else {
        add(XmlTokenType.XML_BAD_CHARACTER, i++);
      }
    }
    return i;
  }

  /**
   * Always 0 here; the platform's lexer reports its state inside tags and text.
   */
  @Override
  public int getState() { return 0; }

  @Override
  public @Nullable IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }

  @Override
  public int getTokenStart() { return myStarts.get(Math.min(myIndex, myTypes.size())); }

  @Override
  public int getTokenEnd() { return myStarts.get(Math.min(myIndex + 1, myTypes.size())); }

  @Override
  public void advance() { if (myIndex < myTypes.size()) myIndex++; }

  @Override
  public @NotNull LexerPosition getCurrentPosition() {
    int index = myIndex;
    int offset = getTokenStart();
    return new LexerPosition() {
      @Override
      public int getOffset() { return offset; }

      @Override
      public int getState() { return index; }
    };
  }

  @Override
  public void restore(@NotNull LexerPosition position) { myIndex = position.getState(); }

  @Override
  public @NotNull CharSequence getBufferSequence() { return myBuffer; }

  @Override
  public int getBufferEnd() { return myEnd; }
}
