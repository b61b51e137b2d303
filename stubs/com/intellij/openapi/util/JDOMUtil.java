// Stand-in for the IDE platform's JDOMUtil: reads XML text into JDOM elements.
package com.intellij.openapi.util;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.StringReader;

public final class JDOMUtil {
  private JDOMUtil() { }

  /** The root element of the XML text (external entities are not read). */
  public static @NotNull Element load(@NotNull CharSequence text) throws JDOMException, IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setExpandEntityReferences(false);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      org.w3c.dom.Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text.toString())));
      return convert(document.getDocumentElement());
    }
    catch (SAXException | ParserConfigurationException e) {
      throw new JDOMException(e.getMessage(), e);
    }
  }

  /** The root element of the XML the stream holds, read as UTF-8 (the stream is closed). */
  public static @NotNull Element load(@NotNull java.io.InputStream stream) throws JDOMException, IOException {
    try (stream) {
      return load(new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }
  }

  private static Element convert(org.w3c.dom.Element source) {
    String name = source.getLocalName() != null ? source.getLocalName() : source.getNodeName();
    Element element = new Element(name, namespace(source.getPrefix(), source.getNamespaceURI()));
    org.w3c.dom.NamedNodeMap attributes = source.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node attribute = attributes.item(i);
      if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI())) {
        String prefix = XMLConstants.XMLNS_ATTRIBUTE.equals(attribute.getNodeName()) ? "" : attribute.getLocalName();
        element.addNamespaceDeclaration(Namespace.getNamespace(prefix, attribute.getNodeValue()));
        continue;
      }
      String attributeName = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getNodeName();
      element.setAttribute(new Attribute(attributeName, attribute.getNodeValue(), namespace(attribute.getPrefix(), attribute.getNamespaceURI())));
    }
    for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
      switch (child.getNodeType()) {
        case Node.ELEMENT_NODE -> element.addContent(convert((org.w3c.dom.Element)child));
        case Node.CDATA_SECTION_NODE -> element.addContent(new CDATA(child.getNodeValue()));
        case Node.TEXT_NODE -> element.addContent(new Text(child.getNodeValue()));
        default -> { }
      }
    }
    return element;
  }

  private static Namespace namespace(String prefix, String uri) {
    return uri == null ? Namespace.NO_NAMESPACE : Namespace.getNamespace(prefix == null ? "" : prefix, uri);
  }

  public static boolean isEmpty(Element element) {
    return element == null || (element.getAttributes().isEmpty() && element.getContent().isEmpty());
  }

  /** Adds to target a copy of each attribute and child element of source that target does not have (children by name). */
  public static void copyMissingContent(@NotNull Element source, @NotNull Element target) {
    for (org.jdom.Attribute attribute : source.getAttributes()) {
      if (target.getAttribute(attribute.getName(), attribute.getNamespace()) == null) target.setAttribute(attribute.clone());
    }
    for (Element child : source.getChildren()) {
      if (target.getChild(child.getName(), child.getNamespace()) == null) target.addContent(child.clone());
    }
  }

  /** The document as XML text, its lines ended by the separator. */
  public static @NotNull String writeDocument(@NotNull org.jdom.Document document, @NotNull String lineSeparator) {
    return new org.jdom.output.XMLOutputter().outputString(document).replace("\n", lineSeparator);
  }
}
