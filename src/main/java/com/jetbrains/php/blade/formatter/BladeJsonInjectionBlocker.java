/*
 * Refuses JSON injection into every HTML script tag whatever the tag is, and lets any other
 * language through.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.json.JsonLanguage;
import com.intellij.lang.Language;
import com.intellij.psi.impl.source.html.HtmlScriptInjectionBlocker;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;

public class BladeJsonInjectionBlocker implements HtmlScriptInjectionBlocker {

  @Override
  public boolean isLanguageInjectionDenied(@NotNull XmlTag scriptTag, @NotNull Language language) {
    // Deny JSON injection into script tags
    return language instanceof JsonLanguage;
  }
}
