// Stand-in for the IDE platform's DomAttributeChildDescription: describes an attribute of DOM elements.
package com.intellij.util.xml.reflect;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DomAttributeChildDescription<T> extends DomChildrenDescription {
  /** The value of this attribute in the parent (present even when the attribute is not written). */
  @NotNull GenericAttributeValue<T> getDomAttributeValue(@NotNull DomElement parent);
}
