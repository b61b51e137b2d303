// Stand-in for the IDE platform's JsonLanguage.
package com.intellij.json;

import com.intellij.lang.Language;

public class JsonLanguage extends Language {
  public static final JsonLanguage INSTANCE = new JsonLanguage();

  protected JsonLanguage() {
    super("JSON", "application/json", "application/vnd.api+json", "application/hal+json", "application/ld+json");
  }
}
