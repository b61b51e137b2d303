// Stand-in for the IDE platform's EvaluatedXmlName: an XmlName together with the namespace it is read in.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EvaluatedXmlName {
  @NotNull XmlName getXmlName();

  @NotNull String getLocalName();

  @Nullable String getNamespace();
}
