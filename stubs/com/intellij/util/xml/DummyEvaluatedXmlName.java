// Stand-in for the IDE platform's DummyEvaluatedXmlName: an evaluated name with a fixed namespace.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class DummyEvaluatedXmlName implements EvaluatedXmlName {
  private final XmlName myXmlName;
  private final String myNamespace;

  public DummyEvaluatedXmlName(@NotNull String localName, @Nullable String namespace) {
    this(new XmlName(localName), namespace);
  }

  public DummyEvaluatedXmlName(@NotNull XmlName xmlName, @Nullable String namespace) {
    myXmlName = xmlName;
    myNamespace = namespace;
  }

  @Override
  public @NotNull XmlName getXmlName() { return myXmlName; }

  @Override
  public @NotNull String getLocalName() { return myXmlName.getLocalName(); }

  @Override
  public @Nullable String getNamespace() { return myNamespace; }

  @Override
  public boolean equals(Object o) {
    return o instanceof DummyEvaluatedXmlName other && myXmlName.equals(other.myXmlName) && Objects.equals(myNamespace, other.myNamespace);
  }

  @Override
  public int hashCode() { return myXmlName.hashCode() * 31 + Objects.hashCode(myNamespace); }

  @Override
  public String toString() { return myXmlName.toString(); }
}
