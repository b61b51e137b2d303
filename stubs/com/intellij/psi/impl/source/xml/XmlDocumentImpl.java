// Stand-in for the IDE platform's XmlDocumentImpl: the prolog and root tag of an XML file.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlDocumentImpl extends XmlElementImpl implements XmlDocument {
  public XmlDocumentImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public @Nullable XmlTag getRootTag() { return findChildByClass(XmlTag.class); }
}
