// Stand-in for the IDE platform's XmlTagImpl: an element of an XML file with its attributes, sub-tags and content.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class XmlTagImpl extends XmlElementImpl implements XmlTag {
  public XmlTagImpl(@NotNull ASTNode node) { super(node); }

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
  public @NotNull String getNamespace() {
    String name = getName();
    int colon = name.indexOf(':');
    String declaration = colon < 0 ? "xmlns" : "xmlns:" + name.substring(0, colon);
    for (XmlTag tag = this; tag != null; tag = tag.getParentTag()) {
      String uri = tag.getAttributeValue(declaration);
      if (uri != null) return uri;
    }
    return "";
  }

  @Override
  public XmlAttribute @NotNull [] getAttributes() { return findChildrenByClass(XmlAttribute.class); }

  @Override
  public @Nullable XmlAttribute getAttribute(@NotNull String name) {
    for (XmlAttribute attribute : getAttributes()) {
      if (attribute.getName().equals(name)) return attribute;
    }
    return null;
  }

  @Override
  public @Nullable String getAttributeValue(@NotNull String name) {
    XmlAttribute attribute = getAttribute(name);
    return attribute == null ? null : attribute.getValue();
  }

  @Override
  public XmlTag @NotNull [] getSubTags() { return findChildrenByClass(XmlTag.class); }

  @Override
  public XmlTag @NotNull [] findSubTags(@NotNull String name) {
    List<XmlTag> result = new ArrayList<>();
    for (XmlTag tag : getSubTags()) {
      if (tag.getName().equals(name)) result.add(tag);
    }
    return result.toArray(new XmlTag[0]);
  }

  @Override
  public @Nullable XmlTag findFirstSubTag(@NotNull String name) {
    XmlTag[] tags = findSubTags(name);
    return tags.length > 0 ? tags[0] : null;
  }

  @Override
  public @Nullable XmlTag getParentTag() {
    PsiElement parent = getParent();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }

  @Override
  public @NotNull XmlTagValue getValue() {
    return new XmlTagValue() {
      @Override
      public @NotNull String getText() {
        ASTNode start = getNode().findChildByType(XmlTokenType.XML_TAG_END);
        ASTNode end = getNode().findChildByType(XmlTokenType.XML_END_TAG_START);
        if (start == null) return "";
        int from = start.getStartOffset() + 1 - getNode().getStartOffset();
        int to = end == null ? getTextLength() : end.getStartOffset() - getNode().getStartOffset();
        return XmlTagImpl.this.getText().substring(from, Math.max(from, to));
      }

      // CDATA content is appended after all text elements, not in document order as the platform
      // keeps it.
      @Override
      public @NotNull String getTrimmedText() {
        StringBuilder result = new StringBuilder();
        for (XmlText text : getTextElements()) result.append(text.getValue());
        for (ASTNode cdata : getNode().getChildren(com.intellij.psi.tree.TokenSet.create(XmlElementType.XML_CDATA))) {
          ASTNode data = cdata.findChildByType(XmlTokenType.XML_DATA_CHARACTERS);
          if (data != null) result.append(data.getText());
        }
        return result.toString().trim();
      }

      @Override
      public XmlText @NotNull [] getTextElements() { return findChildrenByClass(XmlText.class); }
    };
  }

  @Override
  public String toString() { return "XmlTag:" + getName(); }
}
