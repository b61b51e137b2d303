// Stand-in for the IDE platform's XmlBraceMatcher: the brace matcher of XML and HTML tags (tag starts with their closing brackets).
package com.intellij.xml.impl;

import com.intellij.codeInsight.highlighting.BraceMatcher;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlBraceMatcher implements BraceMatcher {
  private static final int XML_TAG_TOKEN_GROUP = 1;

  @Override
  public int getBraceTokenGroupId(@NotNull IElementType tokenType) {
    return isXmlBrace(tokenType) ? XML_TAG_TOKEN_GROUP : -1;
  }

  private static boolean isXmlBrace(@NotNull IElementType type) {
    return type == XmlTokenType.XML_START_TAG_START || type == XmlTokenType.XML_END_TAG_START
           || type == XmlTokenType.XML_TAG_END || type == XmlTokenType.XML_EMPTY_ELEMENT_END;
  }

  @Override
  public boolean isLBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType) {
    IElementType type = iterator.getTokenType();
    return type == XmlTokenType.XML_START_TAG_START || type == XmlTokenType.XML_END_TAG_START;
  }

  @Override
  public boolean isRBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType) {
    IElementType type = iterator.getTokenType();
    return type == XmlTokenType.XML_TAG_END || type == XmlTokenType.XML_EMPTY_ELEMENT_END;
  }

  @Override
  public boolean isPairBraces(@NotNull IElementType tokenType, @NotNull IElementType tokenType2) {
    if (tokenType == XmlTokenType.XML_START_TAG_START) return tokenType2 == XmlTokenType.XML_TAG_END || tokenType2 == XmlTokenType.XML_EMPTY_ELEMENT_END;
    if (tokenType == XmlTokenType.XML_END_TAG_START) return tokenType2 == XmlTokenType.XML_TAG_END;
    if (tokenType2 == XmlTokenType.XML_START_TAG_START || tokenType2 == XmlTokenType.XML_END_TAG_START) return isPairBraces(tokenType2, tokenType);
    return false;
  }

  @Override
  public boolean isStructuralBrace(@NotNull HighlighterIterator iterator, @NotNull CharSequence text, @NotNull FileType fileType) {
    return isXmlStructuralBrace(iterator.getTokenType());
  }

  /** Tag brackets are structure; other braces inside markup are not. */
  protected boolean isXmlStructuralBrace(IElementType type) {
    return type != null && isXmlBrace(type);
  }

  @Override
  public @Nullable IElementType getOppositeBraceTokenType(@NotNull IElementType type) {
    if (type == XmlTokenType.XML_START_TAG_START || type == XmlTokenType.XML_END_TAG_START) return XmlTokenType.XML_TAG_END;
    if (type == XmlTokenType.XML_TAG_END || type == XmlTokenType.XML_EMPTY_ELEMENT_END) return XmlTokenType.XML_START_TAG_START;
    return null;
  }

  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) { return true; }

  @Override
  public int getCodeConstructStart(PsiFile file, int openingBraceOffset) { return openingBraceOffset; }

  /** HTML tag names ignore case; XML ones do not. */
  public boolean areTagsCaseSensitive(@NotNull FileType fileType, int braceGroupId) { return !isFileTypeWithSingleHtmlTags(fileType); }

  /** Whether a start tag must be closed by an end tag of the same name (not so for HTML). */
  public boolean isStrictTagMatching(@NotNull FileType fileType, int braceGroupId) { return !isFileTypeWithSingleHtmlTags(fileType); }

  protected boolean isWhitespace(IElementType tokenType) { return tokenType == TokenType.WHITE_SPACE; }

  /** Whether the file type's markup is HTML, whose tags (br, img...) may stand alone. */
  protected boolean isFileTypeWithSingleHtmlTags(FileType fileType) { return fileType == HtmlFileType.INSTANCE; }
}
