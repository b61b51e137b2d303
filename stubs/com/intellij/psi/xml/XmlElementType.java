// Stand-in for the IDE platform's XmlElementType: the node types of XML and HTML trees.
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;

public interface XmlElementType extends XmlTokenType {
  IElementType XML_TEXT = new IElementType("XML_TEXT", XMLLanguage.INSTANCE);
  IElementType HTML_RAW_TEXT = new IElementType("HTML_RAW_TEXT", XMLLanguage.INSTANCE);
  IElementType XML_CDATA = new IElementType("XML_CDATA", XMLLanguage.INSTANCE);
  IElementType XML_COMMENT = new IElementType("XML_COMMENT", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE = new IElementType("XML_ATTRIBUTE_VALUE", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE = new IElementType("XML_ATTRIBUTE", XMLLanguage.INSTANCE);
  IElementType XML_TAG = new IElementType("XML_TAG", XMLLanguage.INSTANCE);
  IElementType XML_PROLOG = new IElementType("XML_PROLOG", XMLLanguage.INSTANCE);
  IElementType XML_DOCUMENT = new IElementType("XML_DOCUMENT", XMLLanguage.INSTANCE);
  com.intellij.psi.tree.IFileElementType XML_FILE = new com.intellij.psi.tree.IFileElementType("XML_FILE", XMLLanguage.INSTANCE);
  com.intellij.psi.tree.IFileElementType HTML_FILE = new com.intellij.psi.tree.IFileElementType("HTML_FILE", com.intellij.lang.html.HTMLLanguage.INSTANCE);
}
