// Stand-in for the IDE platform's bundled JDOM: an XML namespace (prefix and URI).
package org.jdom;

import java.util.Objects;

public final class Namespace {
  public static final Namespace NO_NAMESPACE = new Namespace("", "");
  public static final Namespace XML_NAMESPACE = new Namespace("xml", "http://www.w3.org/XML/1998/namespace");

  private final String myPrefix;
  private final String myURI;

  private Namespace(String prefix, String uri) {
    myPrefix = prefix == null ? "" : prefix;
    myURI = uri == null ? "" : uri;
  }

  public static Namespace getNamespace(String prefix, String uri) {
    // A prefix with no URI passes here; JDOM throws IllegalNameException.
    if ((prefix == null || prefix.isEmpty()) && (uri == null || uri.isEmpty())) return NO_NAMESPACE;
    return new Namespace(prefix, uri);
  }

  public static Namespace getNamespace(String uri) { return getNamespace("", uri); }

  public String getPrefix() { return myPrefix; }

  public String getURI() { return myURI; }

  @Override
  public boolean equals(Object o) { return o instanceof Namespace other && myURI.equals(other.myURI); }

  @Override
  public int hashCode() { return Objects.hash(myURI); }

  @Override
  public String toString() { return "[Namespace: prefix \"" + myPrefix + "\" is mapped to URI \"" + myURI + "\"]"; }
}
