// Stand-in for the IDE platform's XmlName: a tag or attribute name with the key of its namespace.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class XmlName implements Comparable<XmlName> {
  private final String myLocalName;
  private final String myNamespaceKey;

  public XmlName(@NotNull String localName) {
    this(localName, null);
  }

  public XmlName(@NotNull String localName, @Nullable String namespaceKey) {
    myLocalName = localName;
    myNamespaceKey = namespaceKey;
  }

  public @NotNull String getLocalName() { return myLocalName; }

  public @Nullable String getNamespaceKey() { return myNamespaceKey; }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof XmlName)) return false;
    XmlName other = (XmlName)o;
    return myLocalName.equals(other.myLocalName) && Objects.equals(myNamespaceKey, other.myNamespaceKey);
  }

  @Override
  public int hashCode() { return myLocalName.hashCode() * 31 + Objects.hashCode(myNamespaceKey); }

  @Override
  public int compareTo(@NotNull XmlName o) {
    int result = myLocalName.compareTo(o.myLocalName);
    if (result != 0) return result;
    return String.valueOf(myNamespaceKey).compareTo(String.valueOf(o.myNamespaceKey));
  }

  @Override
  public String toString() { return myNamespaceKey == null || myNamespaceKey.isEmpty() ? myLocalName : myNamespaceKey + ":" + myLocalName; }
}
