/*
 * Extends the XML brace matcher so that PHP tokens form their own brace group with case-sensitive,
 * strict matching, while all other tokens keep XML behaviour. getBraceTokenGroupId puts every
 * PhpElementType into PHP_TOKEN_GROUP, and the two group-keyed methods check that id to turn on
 * the strict rules. The whitespace, single-HTML-tag and structural-brace checks are widened to
 * cover PHP whitespace and the PHP file type.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.impl.XmlBraceMatcher;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpElementType;

import org.jetbrains.annotations.NotNull;

public class PhpFileBraceMatcher extends XmlBraceMatcher {
  /**
   * Return any unique number except for XML Brace Token Group Id.
   */
  private static final int PHP_TOKEN_GROUP = 3;

  @Override
  public int getBraceTokenGroupId(@NotNull IElementType tokenType) {
    if (tokenType instanceof PhpElementType) {
      return PHP_TOKEN_GROUP;
    }

    return super.getBraceTokenGroupId(tokenType);
  }

  @Override
  public boolean areTagsCaseSensitive(@NotNull FileType fileType, int braceGroupId) {
    if (braceGroupId == PHP_TOKEN_GROUP) {
      return true;
    }
    return super.areTagsCaseSensitive(fileType, braceGroupId);
  }

  @Override
  public boolean isStrictTagMatching(@NotNull FileType fileType, int braceGroupId) {
    if (braceGroupId == PHP_TOKEN_GROUP) {
      return true;
    }
    return super.isStrictTagMatching(fileType, braceGroupId);
  }

  @Override
  protected boolean isWhitespace(IElementType tokenType) {
    // PHP's own whitespace token is skipped in addition to the whitespace the superclass
    // recognises.
    return tokenType == PhpTokenTypes.WHITE_SPACE || super.isWhitespace(tokenType);
  }

  @Override
  protected boolean isFileTypeWithSingleHtmlTags(FileType fileType) {
    return fileType == PhpFileType.INSTANCE || super.isFileTypeWithSingleHtmlTags(fileType);
  }

  @Override
  public boolean isStructuralBrace(@NotNull HighlighterIterator iterator,
                                   @NotNull CharSequence text,
                                   @NotNull FileType fileType) {
    // In PHP files, the XML structural braces of embedded HTML also count as structural, on top of
    // whatever the superclass already accepts.
    return super.isStructuralBrace(iterator, text, fileType) ||
           (fileType == PhpFileType.INSTANCE && isXmlStructuralBrace(iterator.getTokenType()));
  }
}
