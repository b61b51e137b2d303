// Stand-in for the IDE platform's XmlAttributeValue: the quoted value of an attribute.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface XmlAttributeValue extends XmlElement {
  /** The value without its quotes, entities resolved. */
  @NotNull String getValue();

  /** The range of the value inside the file, quotes excluded. */
  @NotNull TextRange getValueTextRange();
}
