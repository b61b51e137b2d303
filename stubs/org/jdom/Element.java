// Stand-in for the IDE platform's bundled JDOM: an XML element with attributes and content (elements, text).
package org.jdom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Element extends Content {
  private String myName;
  private Namespace myNamespace;
  private final List<Attribute> myAttributes = new ArrayList<>();
  private final List<Content> myContent = new ArrayList<>();
  private final List<Namespace> myAdditionalNamespaces = new ArrayList<>();

  public Element(String name) { this(name, Namespace.NO_NAMESPACE); }

  public Element(String name, Namespace namespace) {
    myName = name;
    myNamespace = namespace == null ? Namespace.NO_NAMESPACE : namespace;
  }

  public Element(String name, String uri) { this(name, Namespace.getNamespace("", uri)); }

  public Element(String name, String prefix, String uri) { this(name, Namespace.getNamespace(prefix, uri)); }

  public String getName() { return myName; }

  public Element setName(String name) { myName = name; return this; }

  public Namespace getNamespace() { return myNamespace; }

  public Element setNamespace(Namespace namespace) { myNamespace = namespace == null ? Namespace.NO_NAMESPACE : namespace; return this; }

  public String getNamespacePrefix() { return myNamespace.getPrefix(); }

  public String getNamespaceURI() { return myNamespace.getURI(); }

  /** The namespace bound to the prefix here or in an enclosing element. */
  public Namespace getNamespace(String prefix) {
    if (prefix == null) return null;
    if (prefix.equals(myNamespace.getPrefix())) return myNamespace;
    for (Namespace namespace : myAdditionalNamespaces) {
      if (prefix.equals(namespace.getPrefix())) return namespace;
    }
    for (Attribute attribute : myAttributes) {
      if (prefix.equals(attribute.getNamespace().getPrefix())) return attribute.getNamespace();
    }
    if ("xml".equals(prefix)) return Namespace.XML_NAMESPACE;
    return parent != null ? parent.getNamespace(prefix) : prefix.isEmpty() ? Namespace.NO_NAMESPACE : null;
  }

  public String getQualifiedName() { return myNamespace.getPrefix().isEmpty() ? myName : myNamespace.getPrefix() + ":" + myName; }

  public void addNamespaceDeclaration(Namespace namespace) { if (!myAdditionalNamespaces.contains(namespace)) myAdditionalNamespaces.add(namespace); }

  public List<Namespace> getAdditionalNamespaces() { return Collections.unmodifiableList(myAdditionalNamespaces); }

  /**
   * Any element without a parent counts as root here, unlike JDOM, which asks whether the parent
   * is a document.
   */
  public boolean isRootElement() { return parent == null; }

  // attributes

  public List<Attribute> getAttributes() { return Collections.unmodifiableList(new ArrayList<>(myAttributes)); }

  public boolean hasAttributes() { return !myAttributes.isEmpty(); }

  public Attribute getAttribute(String name) { return getAttribute(name, Namespace.NO_NAMESPACE); }

  public Attribute getAttribute(String name, Namespace namespace) {
    Namespace ns = namespace == null ? Namespace.NO_NAMESPACE : namespace;
    for (Attribute attribute : myAttributes) {
      if (attribute.getName().equals(name) && attribute.getNamespace().getURI().equals(ns.getURI())) return attribute;
    }
    return null;
  }

  public String getAttributeValue(String name) { return getAttributeValue(name, Namespace.NO_NAMESPACE, null); }

  public String getAttributeValue(String name, String defaultValue) { return getAttributeValue(name, Namespace.NO_NAMESPACE, defaultValue); }

  public String getAttributeValue(String name, Namespace namespace) { return getAttributeValue(name, namespace, null); }

  public String getAttributeValue(String name, Namespace namespace, String defaultValue) {
    Attribute attribute = getAttribute(name, namespace);
    return attribute == null ? defaultValue : attribute.getValue();
  }

  public Element setAttribute(String name, String value) { return setAttribute(new Attribute(name, value)); }

  public Element setAttribute(String name, String value, Namespace namespace) { return setAttribute(new Attribute(name, value, namespace)); }

  /**
   * An attribute still attached to another element is taken without complaint here, unlike JDOM,
   * which throws IllegalAddException.
   */
  public Element setAttribute(Attribute attribute) {
    Attribute existing = getAttribute(attribute.getName(), attribute.getNamespace());
    if (existing != null) {
      myAttributes.set(myAttributes.indexOf(existing), attribute);
      existing.parent = null;
    }
    else {
      myAttributes.add(attribute);
    }
    attribute.parent = this;
    return this;
  }

  public Element setAttributes(Collection<? extends Attribute> attributes) {
    for (Attribute attribute : myAttributes) attribute.parent = null;
    myAttributes.clear();
    if (attributes != null) for (Attribute attribute : attributes) setAttribute(attribute);
    return this;
  }

  public boolean removeAttribute(String name) { return removeAttribute(name, Namespace.NO_NAMESPACE); }

  public boolean removeAttribute(String name, Namespace namespace) {
    Attribute attribute = getAttribute(name, namespace);
    return attribute != null && removeAttribute(attribute);
  }

  public boolean removeAttribute(Attribute attribute) {
    if (!myAttributes.remove(attribute)) return false;
    attribute.parent = null;
    return true;
  }

  // children

  public List<Element> getChildren() {
    List<Element> children = new ArrayList<>();
    for (Content content : myContent) if (content instanceof Element element) children.add(element);
    return children;
  }

  public List<Element> getChildren(String name) { return getChildren(name, Namespace.NO_NAMESPACE); }

  public List<Element> getChildren(String name, Namespace namespace) {
    List<Element> children = new ArrayList<>();
    for (Content content : myContent) {
      if (content instanceof Element element && matches(element, name, namespace)) children.add(element);
    }
    return children;
  }

  public Element getChild(String name) { return getChild(name, Namespace.NO_NAMESPACE); }

  public Element getChild(String name, Namespace namespace) {
    for (Content content : myContent) {
      if (content instanceof Element element && matches(element, name, namespace)) return element;
    }
    return null;
  }

  private static boolean matches(Element element, String name, Namespace namespace) {
    return element.getName().equals(name) && element.getNamespaceURI().equals((namespace == null ? Namespace.NO_NAMESPACE : namespace).getURI());
  }

  public String getChildText(String name) {
    Element child = getChild(name);
    return child == null ? null : child.getText();
  }

  public String getChildText(String name, Namespace namespace) {
    Element child = getChild(name, namespace);
    return child == null ? null : child.getText();
  }

  public String getChildTextTrim(String name) {
    Element child = getChild(name);
    return child == null ? null : child.getTextTrim();
  }

  public boolean removeChild(String name) {
    Element child = getChild(name);
    return child != null && removeContent(child);
  }

  public boolean removeChildren(String name) {
    boolean removed = false;
    for (Element child : getChildren(name)) removed |= removeContent(child);
    return removed;
  }

  // text and content

  /** The text directly inside this element (not of its child elements). */
  public String getText() {
    StringBuilder text = new StringBuilder();
    for (Content content : myContent) if (content instanceof Text part) text.append(part.getText());
    return text.toString();
  }

  public String getTextTrim() { return getText().trim(); }

  public String getTextNormalize() { return getText().trim().replaceAll("\\s+", " "); }

  public Element setText(String text) {
    removeContent();
    if (text != null) addContent(new Text(text));
    return this;
  }

  /** The text of this element and all elements inside it. */
  @Override
  public String getValue() {
    StringBuilder value = new StringBuilder();
    for (Content content : myContent) {
      if (content instanceof Element || content instanceof Text) value.append(content.getValue());
    }
    return value.toString();
  }

  public boolean isEmpty() { return myContent.isEmpty() && myAttributes.isEmpty(); }

  /**
   * Returns a copy, unlike JDOM's live list, so changes to it do not reach the element.
   */
  public List<Content> getContent() { return Collections.unmodifiableList(new ArrayList<>(myContent)); }

  public Content getContent(int index) { return myContent.get(index); }

  public int getContentSize() { return myContent.size(); }

  public int indexOf(Content child) { return myContent.indexOf(child); }

  public Element addContent(String text) { return addContent(new Text(text)); }

  public Element addContent(Content child) { return addContent(myContent.size(), child); }

  public Element addContent(int index, Content child) {
    Objects.requireNonNull(child, "content");
    // Content with a parent throws IllegalStateException here, where JDOM throws
    // IllegalAddException, an IllegalArgumentException; only adding the element to itself is
    // refused, not adding an ancestor, which JDOM also refuses.
    if (child.parent != null) throw new IllegalStateException("The content already has an existing parent \"" + child.parent.getQualifiedName() + "\"");
    if (child == this) throw new IllegalArgumentException("An element cannot be added to itself");
    myContent.add(index, child);
    child.parent = this;
    return this;
  }

  public Element addContent(Collection<? extends Content> children) {
    for (Content child : new ArrayList<>(children)) addContent(child);
    return this;
  }

  public Element setContent(Content child) {
    removeContent();
    return child == null ? this : addContent(child);
  }

  public Element setContent(Collection<? extends Content> children) {
    removeContent();
    return children == null ? this : addContent(children);
  }

  public List<Content> removeContent() {
    List<Content> removed = new ArrayList<>(myContent);
    for (Content content : removed) content.parent = null;
    myContent.clear();
    return removed;
  }

  public boolean removeContent(Content child) {
    if (!myContent.remove(child)) return false;
    child.parent = null;
    return true;
  }

  public Content removeContent(int index) {
    Content removed = myContent.remove(index);
    removed.parent = null;
    return removed;
  }

  public List<Content> cloneContent() {
    List<Content> copies = new ArrayList<>();
    for (Content content : myContent) copies.add(content.clone());
    return copies;
  }

  @Override
  public Element detach() { return (Element)super.detach(); }

  @Override
  public Element clone() {
    Element copy = new Element(myName, myNamespace);
    copy.myAdditionalNamespaces.addAll(myAdditionalNamespaces);
    for (Attribute attribute : myAttributes) copy.setAttribute(attribute.clone());
    for (Content content : myContent) copy.addContent(content.clone());
    return copy;
  }

  @Override
  public String toString() { return "[Element: <" + getQualifiedName() + "/>]"; }
}
