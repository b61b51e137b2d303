// Stand-in for the IDE platform's XmlFileImpl: the PSI of an XML file.
package com.intellij.psi.impl.source.xml;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlFileImpl extends PsiFileBase implements XmlFile {
  public XmlFileImpl(@NotNull FileViewProvider viewProvider) { super(viewProvider, XMLLanguage.INSTANCE); }

  /** The PSI of a file of a kind of XML (HTML). */
  protected XmlFileImpl(@NotNull FileViewProvider viewProvider, @NotNull com.intellij.lang.Language language) { super(viewProvider, language); }

  public @NotNull FileType getFileType() { return XmlFileType.INSTANCE; }

  @Override
  public @Nullable XmlDocument getDocument() { return findChildByClass(XmlDocument.class); }

  @Override
  public @Nullable XmlTag getRootTag() {
    XmlDocument document = getDocument();
    return document == null ? null : document.getRootTag();
  }
}
