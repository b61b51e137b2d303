// Stand-in for the IDE platform's bundled JDOM: a node that can stand inside an element.
package org.jdom;

import java.io.Serializable;

public abstract class Content implements Cloneable, Serializable {
  protected Element parent;

  public Element getParentElement() { return parent; }

  public Element getParent() { return parent; }

  public Content detach() {
    if (parent != null) parent.removeContent(this);
    return this;
  }

  public abstract String getValue();

  @Override
  public Content clone() {
    try {
      Content copy = (Content)super.clone();
      copy.parent = null;
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
