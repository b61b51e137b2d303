// Stand-in for the IDE platform's XmlFile: the PSI of an XML file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public interface XmlFile extends PsiFile, XmlElement {
  @Nullable XmlTag getRootTag();

  @Nullable XmlDocument getDocument();
}
