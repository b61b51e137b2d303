// Stand-in for the IDE platform's DomTarget: the POM target of a DOM element, standing on the XML of its name value.
package com.intellij.util.xml;

import com.intellij.pom.PsiTarget;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DomTarget implements PsiTarget {
  private final DomElement myDomElement;
  private final GenericDomValue<?> myNameDomElement;

  private DomTarget(@NotNull DomElement domElement, @NotNull GenericDomValue<?> nameElement) {
    myDomElement = domElement;
    myNameDomElement = nameElement;
  }

  /** The target named by the element's attribute or sub-tag called "name"; null when it has none written. */
  public static @Nullable DomTarget getTarget(@NotNull DomElement element) {
    // Only an attribute called "name" is looked up here; the platform takes whatever value is
    // marked with NameValue, tag or attribute.
    com.intellij.util.xml.reflect.DomAttributeChildDescription<?> description = element.getGenericInfo().getAttributeChildDescription("name");
    if (description == null) return null;
    return getTarget(element, description.getDomAttributeValue(element));
  }

  /** The target named by the given value of the element; null when the value is not written. */
  public static @Nullable DomTarget getTarget(@NotNull DomElement element, @Nullable GenericDomValue<?> nameElement) {
    if (nameElement == null || nameElement.getStringValue() == null || nameElement.getXmlElement() == null) return null;
    return new DomTarget(element, nameElement);
  }

  public @NotNull DomElement getDomElement() { return myDomElement; }

  public @Nullable String getName() { return myNameDomElement.getStringValue(); }

  @Override
  public @NotNull PsiElement getNavigationElement() {
    XmlElement xml = myNameDomElement.getXmlElement();
    if (myNameDomElement instanceof GenericAttributeValue<?> attributeValue && attributeValue.getXmlAttributeValue() != null) {
      return attributeValue.getXmlAttributeValue();
    }
    return xml != null ? xml : myDomElement.getXmlTag();
  }

  /** The offset of the name value in its file. */
  public int getTextOffset() { return getNavigationElement().getTextOffset(); }

  @Override
  public boolean isValid() { return myDomElement.isValid(); }

  @Override
  public boolean equals(Object o) {
    return o instanceof DomTarget other && myDomElement.equals(other.myDomElement) && myNameDomElement.equals(other.myNameDomElement);
  }

  @Override
  public int hashCode() { return myDomElement.hashCode() * 31 + myNameDomElement.hashCode(); }
}
