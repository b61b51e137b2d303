// Stand-in for the IDE platform's HTMLParser: HTML read by the XML stand-in's parser, with text outside tags.
package com.intellij.lang.html;

import com.intellij.lang.xml.XmlParser;

public class HTMLParser extends XmlParser {
  public HTMLParser() { super(true); }
}
