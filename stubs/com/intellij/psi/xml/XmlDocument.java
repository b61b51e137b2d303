// Stand-in for the IDE platform's XmlDocument: the content of an XML file (prolog and root tag).
package com.intellij.psi.xml;

import org.jetbrains.annotations.Nullable;

public interface XmlDocument extends XmlElement {
  @Nullable XmlTag getRootTag();
}
