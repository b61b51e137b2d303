// Stand-in for the IDE platform's XmlText: the character data between tags.
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlText extends XmlElement {
  /** The text with its entities resolved. */
  @NotNull String getValue();
}
