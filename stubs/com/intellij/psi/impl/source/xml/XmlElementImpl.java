// Stand-in for the IDE platform's XmlElementImpl: the base of the XML PSI elements over their syntax nodes.
package com.intellij.psi.impl.source.xml;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.xml.XmlElement;
import org.jetbrains.annotations.NotNull;

public class XmlElementImpl extends ASTWrapperPsiElement implements XmlElement {
  public XmlElementImpl(@NotNull ASTNode node) { super(node); }
}
