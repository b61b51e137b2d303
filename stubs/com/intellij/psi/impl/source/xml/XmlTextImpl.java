// Stand-in for the IDE platform's XmlTextImpl: the character data between tags.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.xml.XmlText;
import org.jetbrains.annotations.NotNull;

public class XmlTextImpl extends XmlElementImpl implements XmlText {
  public XmlTextImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public @NotNull String getValue() { return XmlEntities.decode(getText()); }
}
