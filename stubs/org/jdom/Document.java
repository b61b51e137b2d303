// Stand-in for the IDE platform's bundled JDOM: an XML document with its root element.
package org.jdom;

public class Document implements Cloneable {
  private Element myRoot;

  public Document() { }

  public Document(Element root) { setRootElement(root); }

  /**
   * Ignores docType and baseURI, unlike JDOM.
   */
  public Document(Element root, Object docType, String baseURI) { this(root); }

  public Element getRootElement() { return myRoot; }

  public boolean hasRootElement() { return myRoot != null; }

  public Document setRootElement(Element root) { myRoot = root; return this; }

  public Element detachRootElement() {
    Element root = myRoot;
    myRoot = null;
    return root;
  }
}
