// Stand-in for the IDE platform's DomChildrenDescription: describes children of one tag or attribute name.
package com.intellij.util.xml.reflect;

import com.intellij.util.xml.XmlName;
import org.jetbrains.annotations.NotNull;

public interface DomChildrenDescription extends AbstractDomChildrenDescription {
  @NotNull XmlName getXmlName();

  @NotNull String getXmlElementName();
}
