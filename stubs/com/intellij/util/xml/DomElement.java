// Stand-in for the IDE platform's DomElement: a typed view of an XML tag or attribute in the XML DOM framework.
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription;
import com.intellij.util.xml.reflect.DomGenericInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DomElement extends UserDataHolder {
  /** The tag of this element (for an attribute value, the tag that holds the attribute). */
  XmlTag getXmlTag();

  /** The tag or attribute this element stands for; null when it is not written in the file. */
  @Nullable XmlElement getXmlElement();

  /** The tag of this element; the DOM here is read from the file, so an element whose tag is not written has none to give. */
  XmlTag ensureTagExists();

  /** The tag or attribute of this element; as with ensureTagExists, nothing is written when it is missing. */
  XmlElement ensureXmlElementExists();

  DomElement getParent();

  <T extends DomElement> T getParentOfType(Class<T> requiredClass, boolean strict);

  @NotNull DomGenericInfo getGenericInfo();

  @NotNull AbstractDomChildrenDescription getChildDescription();

  @NotNull String getXmlElementName();

  @NotNull String getXmlElementNamespace();

  void accept(DomElementVisitor visitor);

  void acceptChildren(DomElementVisitor visitor);

  @NotNull DomManager getManager();

  boolean isValid();

  boolean exists();

  @Nullable Project getProject();
}
