// Stand-in for the IDE platform's JavascriptLanguage.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

public class JavascriptLanguage extends Language {
  public static final JavascriptLanguage INSTANCE = new JavascriptLanguage();

  private JavascriptLanguage() { super("JavaScript", "text/javascript", "application/javascript"); }
}
