// Stand-in for the IDE platform's XMLParserDefinition: lexer, parser and PSI of XML files.
package com.intellij.lang.xml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.xml.XmlAttributeImpl;
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl;
import com.intellij.psi.impl.source.xml.XmlDocumentImpl;
import com.intellij.psi.impl.source.xml.XmlElementImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.impl.source.xml.XmlTextImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;

public class XMLParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) { return new XmlLexer(); }

  @Override
  public @NotNull PsiParser createParser(Project project) { return new XmlParser(); }

  @Override
  public @NotNull IFileElementType getFileNodeType() { return XmlElementType.XML_FILE; }

  /**
   * No comment tokens here, though the lexer makes them; the platform's definition lists the XML
   * comment tokens.
   */
  @Override
  public @NotNull TokenSet getCommentTokens() { return TokenSet.EMPTY; }

  @Override
  public @NotNull TokenSet getStringLiteralElements() { return TokenSet.create(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN); }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == XmlElementType.XML_DOCUMENT) return new XmlDocumentImpl(node);
    if (type == XmlElementType.XML_TAG) return new XmlTagImpl(node);
    if (type == XmlElementType.XML_ATTRIBUTE) return new XmlAttributeImpl(node);
    if (type == XmlElementType.XML_ATTRIBUTE_VALUE) return new XmlAttributeValueImpl(node);
    if (type == XmlElementType.XML_TEXT) return new XmlTextImpl(node);
    return new XmlElementImpl(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) { return new XmlFileImpl(viewProvider); }
}
