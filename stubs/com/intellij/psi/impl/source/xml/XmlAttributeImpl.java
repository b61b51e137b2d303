// Stand-in for the IDE platform's XmlAttributeImpl: a name="value" pair of a tag.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlAttributeImpl extends XmlElementImpl implements XmlAttribute {
  public XmlAttributeImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public @NotNull String getName() {
    ASTNode name = getNode().findChildByType(XmlTokenType.XML_NAME);
    return name == null ? "" : name.getText();
  }

  @Override
  public @NotNull String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  @Override
  public @Nullable String getValue() {
    XmlAttributeValue value = getValueElement();
    return value == null ? null : value.getValue();
  }

  @Override
  public @Nullable XmlAttributeValue getValueElement() { return findChildByClass(XmlAttributeValue.class); }

  @Override
  public XmlTag getParent() { return (XmlTag)super.getParent(); }
}
