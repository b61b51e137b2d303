// Stand-in for the IDE platform's HtmlFileImpl: the PSI of an HTML file, or of the HTML around a template file's code.
package com.intellij.psi.impl.source.html;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import org.jetbrains.annotations.NotNull;

public class HtmlFileImpl extends XmlFileImpl {
  public HtmlFileImpl(@NotNull FileViewProvider viewProvider) { super(viewProvider, HTMLLanguage.INSTANCE); }

  @Override
  public @NotNull FileType getFileType() { return HtmlFileType.INSTANCE; }
}
