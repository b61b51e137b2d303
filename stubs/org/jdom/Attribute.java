// Stand-in for the IDE platform's bundled JDOM: a named attribute value of an element.
package org.jdom;

import java.io.Serializable;

public class Attribute implements Cloneable, Serializable {
  private String myName;
  private String myValue;
  private Namespace myNamespace;
  Element parent;

  public Attribute(String name, String value) { this(name, value, Namespace.NO_NAMESPACE); }

  /**
   * A null value becomes the empty string and the name goes unchecked here, unlike JDOM, which
   * throws for both.
   */
  public Attribute(String name, String value, Namespace namespace) {
    myName = name;
    myValue = value == null ? "" : value;
    myNamespace = namespace == null ? Namespace.NO_NAMESPACE : namespace;
  }

  public String getName() { return myName; }

  public Attribute setName(String name) { myName = name; return this; }

  public String getValue() { return myValue; }

  public Attribute setValue(String value) { myValue = value == null ? "" : value; return this; }

  public Namespace getNamespace() { return myNamespace; }

  public String getQualifiedName() { return myNamespace.getPrefix().isEmpty() ? myName : myNamespace.getPrefix() + ":" + myName; }

  public Element getParent() { return parent; }

  public int getIntValue() throws DataConversionException {
    try {
      return Integer.parseInt(myValue.trim());
    }
    catch (NumberFormatException e) {
      throw new DataConversionException(myName, "int");
    }
  }

  public long getLongValue() throws DataConversionException {
    try {
      return Long.parseLong(myValue.trim());
    }
    catch (NumberFormatException e) {
      throw new DataConversionException(myName, "long");
    }
  }

  public boolean getBooleanValue() throws DataConversionException {
    String value = myValue.trim();
    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on") || value.equals("1") || value.equalsIgnoreCase("yes")) return true;
    if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("off") || value.equals("0") || value.equalsIgnoreCase("no")) return false;
    throw new DataConversionException(myName, "boolean");
  }

  public Attribute detach() {
    if (parent != null) parent.removeAttribute(this);
    return this;
  }

  @Override
  public Attribute clone() {
    Attribute copy = new Attribute(myName, myValue, myNamespace);
    return copy;
  }

  @Override
  public String toString() { return "[Attribute: " + getQualifiedName() + "=\"" + myValue + "\"]"; }
}
