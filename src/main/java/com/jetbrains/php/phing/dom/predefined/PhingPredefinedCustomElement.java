package com.jetbrains.php.phing.dom.predefined;

import com.intellij.util.xml.XmlName;

import org.jetbrains.annotations.NotNull;

public abstract class PhingPredefinedCustomElement extends PhingPredefinedElement {
  private XmlName myXmlName;

  /**
   * Returns the {@link XmlName} composed of this element's tag name and namespace.
   * The value is created once and cached, so each call yields the same instance.
   * @return XmlName instance for subclass.
   */
  public final @NotNull XmlName getXmlName() {
    // The name and namespace are read once, on the first call. Later changes to either do not show
    // in the cached value.
    if (myXmlName == null) {
      myXmlName = new XmlName(getXmlElementName(), getXmlElementNamespace());
    }
    return myXmlName;
  }
}
