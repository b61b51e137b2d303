// Stand-in for the IDE platform's XmlAttributeValueImpl: the quoted value of an attribute.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;

public class XmlAttributeValueImpl extends XmlElementImpl implements XmlAttributeValue {
  public XmlAttributeValueImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public @NotNull String getValue() {
    ASTNode token = getNode().findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN);
    return token == null ? "" : XmlEntities.decode(token.getText());
  }

  @Override
  public @NotNull TextRange getValueTextRange() {
    TextRange range = getTextRange();
    ASTNode start = getNode().findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER);
    ASTNode end = getNode().findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER);
    return new TextRange(range.getStartOffset() + (start != null ? 1 : 0), range.getEndOffset() - (end != null ? 1 : 0));
  }
}
