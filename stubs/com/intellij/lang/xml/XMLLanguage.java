// Stand-in for the IDE platform's XMLLanguage.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() {
    super("XML", "application/xml", "text/xml");
  }
}
