// Stand-in for the IDE platform's HTMLParserDefinition: HTML files are read with the XML stand-in's lexer and the HTML parser.
package com.intellij.lang.html;

import com.intellij.lang.xml.XMLParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.xml.XmlElementType;
import org.jetbrains.annotations.NotNull;

public class HTMLParserDefinition extends XMLParserDefinition {
  @Override
  public @NotNull com.intellij.lang.PsiParser createParser(com.intellij.openapi.project.Project project) { return new HTMLParser(); }

  @Override
  public @NotNull IFileElementType getFileNodeType() { return XmlElementType.HTML_FILE; }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) { return new HtmlFileImpl(viewProvider); }
}
