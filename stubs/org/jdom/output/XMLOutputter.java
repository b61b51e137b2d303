// Stand-in for the IDE platform's bundled JDOM: writes elements as XML text.
package org.jdom.output;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;

public class XMLOutputter {
  public String outputString(Element element) {
    StringBuilder out = new StringBuilder();
    write(element, out);
    return out.toString();
  }

  public String outputString(Document document) {
    StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    if (document.getRootElement() != null) write(document.getRootElement(), out);
    return out.append('\n').toString();
  }

  private static void write(Element element, StringBuilder out) {
    out.append('<').append(element.getQualifiedName());
    Namespace namespace = element.getNamespace();
    boolean declare = !namespace.getURI().isEmpty()
                      && (element.getParentElement() == null || !namespace.equals(element.getParentElement().getNamespace(namespace.getPrefix())));
    if (declare) {
      out.append(namespace.getPrefix().isEmpty() ? " xmlns" : " xmlns:" + namespace.getPrefix()).append("=\"").append(escape(namespace.getURI(), true)).append('"');
    }
    for (Namespace additional : element.getAdditionalNamespaces()) {
      out.append(" xmlns:").append(additional.getPrefix()).append("=\"").append(escape(additional.getURI(), true)).append('"');
    }
    for (Attribute attribute : element.getAttributes()) {
      out.append(' ').append(attribute.getQualifiedName()).append("=\"").append(escape(attribute.getValue(), true)).append('"');
    }
    if (element.getContentSize() == 0) {
      out.append(" />");
      return;
    }
    out.append('>');
    for (Content content : element.getContent()) {
      if (content instanceof Element child) write(child, out);
      else if (content instanceof CDATA cdata) out.append("<![CDATA[").append(cdata.getText()).append("]]>");
      else if (content instanceof Text text) out.append(escape(text.getText(), false));
    }
    out.append("</").append(element.getQualifiedName()).append('>');
  }

  /**
   * JDOM also escapes carriage returns, and tabs in attribute values; this stub writes them as
   * they are.
   */
  private static String escape(String text, boolean attribute) {
    StringBuilder out = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '<' -> out.append("&lt;");
        case '>' -> out.append("&gt;");
        case '&' -> out.append("&amp;");
        case '"' -> out.append(attribute ? "&quot;" : "\"");
        case '\n' -> out.append(attribute ? "&#10;" : "\n");
        default -> out.append(c);
      }
    }
    return out.toString();
  }
}
