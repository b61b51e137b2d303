// Stand-in for the IDE platform's XmlAttribute: a name="value" pair of a tag.
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlAttribute extends XmlElement {
  XmlAttribute[] EMPTY_ARRAY = new XmlAttribute[0];

  @NotNull String getName();

  @NotNull String getLocalName();

  /** The value without its quotes, entities resolved; null when the attribute has no value. */
  @Nullable String getValue();

  @Nullable XmlAttributeValue getValueElement();

  @Override
  XmlTag getParent();
}
