// Stand-in for the IDE platform's DomFileElement: the DOM of a whole XML file, holding its root element.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlFile;
import org.jetbrains.annotations.NotNull;

public interface DomFileElement<T extends DomElement> extends DomElement {
  @NotNull XmlFile getFile();

  @NotNull T getRootElement();

  @NotNull DomFileDescription<T> getFileDescription();
}
