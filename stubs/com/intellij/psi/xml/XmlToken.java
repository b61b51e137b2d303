// Stand-in for the IDE platform's XmlToken: a token of XML text.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface XmlToken extends XmlElement {
  @NotNull IElementType getTokenType();
}
