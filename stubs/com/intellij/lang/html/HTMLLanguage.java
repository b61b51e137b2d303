// Stand-in for the IDE platform's HTMLLanguage.
package com.intellij.lang.html;

import com.intellij.lang.Language;

public class HTMLLanguage extends Language {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();

  private HTMLLanguage() {
    // No base language is given here, while the platform's HTMLLanguage has XML as its base
    // language.
    super("HTML", "text/html", "text/htmlh");
  }

  /** HTML is a kind of XML (its extensions are not looked up under XML's: it has its own, such as its parser definition). */
  @Override
  public boolean isKindOf(Language another) {
    return another == com.intellij.lang.xml.XMLLanguage.INSTANCE || super.isKindOf(another);
  }
}
