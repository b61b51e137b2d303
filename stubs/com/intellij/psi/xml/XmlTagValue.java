// Stand-in for the IDE platform's XmlTagValue: the content of a tag between its start and end tags.
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlTagValue {
  /** The content as written. */
  @NotNull String getText();

  /** The text parts with entities resolved, joined and trimmed. */
  @NotNull String getTrimmedText();

  XmlText @NotNull [] getTextElements();
}
