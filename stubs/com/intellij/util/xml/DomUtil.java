// Stand-in for the IDE platform's DomUtil: helpers over DOM elements.
package com.intellij.util.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.reflect.DomAttributeChildDescription;
import com.intellij.util.xml.reflect.DomGenericInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class DomUtil {
  private DomUtil() { }

  /**
   * The children that are written in the file: sub-tags in document order (when tags is set), then written attributes (when
   * attributes is set).
   */
  public static @NotNull List<DomElement> getDefinedChildren(@NotNull DomElement parent, boolean tags, boolean attributes) {
    List<DomElement> result = new ArrayList<>();
    XmlTag tag = parent.getXmlTag();
    if (tag == null || !(parent.getXmlElement() instanceof XmlTag)) return result;
    DomManager manager = parent.getManager();
    if (tags) {
      for (XmlTag subTag : tag.getSubTags()) {
        DomElement child = manager.getDomElement(subTag);
        if (child != null) result.add(child);
      }
    }
    if (attributes) {
      DomGenericInfo info = parent.getGenericInfo();
      for (XmlAttribute attribute : tag.getAttributes()) {
        DomAttributeChildDescription<?> description = info.getAttributeChildDescription(attribute.getLocalName());
        if (description != null) result.add(description.getDomAttributeValue(parent));
      }
    }
    return result;
  }

  /** The DOM element of the nearest tag or attribute around the PSI element; null outside a described file. */
  public static @Nullable DomElement getDomElement(@Nullable PsiElement element) {
    if (element == null) return null;
    XmlAttribute attribute = element instanceof XmlAttribute ? (XmlAttribute)element : PsiTreeUtil.getParentOfType(element, XmlAttribute.class);
    XmlTag tag = element instanceof XmlTag ? (XmlTag)element : PsiTreeUtil.getParentOfType(element, XmlTag.class);
    if (tag == null) return null;
    DomManager manager = DomManager.getDomManager(tag.getProject());
    if (attribute != null && attribute.getParent() == tag) {
      DomElement value = manager.getDomElement(attribute);
      if (value != null) return value;
    }
    return manager.getDomElement(tag);
  }
}
