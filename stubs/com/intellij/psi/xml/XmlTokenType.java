// Stand-in for the IDE platform's XmlTokenType: the token types of XML and HTML text.
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;

public interface XmlTokenType {
  IElementType XML_DATA_CHARACTERS = new IElementType("XML_DATA_CHARACTERS", XMLLanguage.INSTANCE);
  IElementType XML_START_TAG_START = new IElementType("XML_START_TAG_START", XMLLanguage.INSTANCE);
  IElementType XML_END_TAG_START = new IElementType("XML_END_TAG_START", XMLLanguage.INSTANCE);
  IElementType XML_TAG_END = new IElementType("XML_TAG_END", XMLLanguage.INSTANCE);
  IElementType XML_EMPTY_ELEMENT_END = new IElementType("XML_EMPTY_ELEMENT_END", XMLLanguage.INSTANCE);
  IElementType XML_NAME = new IElementType("XML_NAME", XMLLanguage.INSTANCE);
  IElementType XML_EQ = new IElementType("XML_EQ", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE_START_DELIMITER = new IElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE_TOKEN = new IElementType("XML_ATTRIBUTE_VALUE_TOKEN", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE_END_DELIMITER = new IElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER", XMLLanguage.INSTANCE);
  IElementType XML_COMMENT_START = new IElementType("XML_COMMENT_START", XMLLanguage.INSTANCE);
  IElementType XML_COMMENT_CHARACTERS = new IElementType("XML_COMMENT_CHARACTERS", XMLLanguage.INSTANCE);
  IElementType XML_COMMENT_END = new IElementType("XML_COMMENT_END", XMLLanguage.INSTANCE);
  IElementType XML_CDATA_START = new IElementType("XML_CDATA_START", XMLLanguage.INSTANCE);
  IElementType XML_CDATA_END = new IElementType("XML_CDATA_END", XMLLanguage.INSTANCE);
  IElementType XML_PI = new IElementType("XML_PI", XMLLanguage.INSTANCE);
  IElementType XML_DOCTYPE = new IElementType("XML_DOCTYPE", XMLLanguage.INSTANCE);
  IElementType XML_BAD_CHARACTER = new IElementType("XML_BAD_CHARACTER", XMLLanguage.INSTANCE);
}
