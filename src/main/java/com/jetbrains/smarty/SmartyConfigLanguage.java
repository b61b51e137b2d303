/*
 * Single language instance with the ID "SmartyConfig", marked as a template language. The private
 * constructor keeps it to one instance.
 */
package com.jetbrains.smarty;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;

public final class SmartyConfigLanguage extends Language implements TemplateLanguage {
  public static final SmartyConfigLanguage INSTANCE = new SmartyConfigLanguage();

  private SmartyConfigLanguage() {
    super("SmartyConfig");
  }
}
