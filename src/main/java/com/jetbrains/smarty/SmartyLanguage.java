package com.jetbrains.smarty;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;

/**
 * The Smarty template language; one shared instance.
 */
public final class SmartyLanguage extends Language implements TemplateLanguage {
  public static final SmartyLanguage INSTANCE = new SmartyLanguage();

  private SmartyLanguage() {
    // The language ID; it must differ from that of every other registered language.
    super("Smarty");
  }
}
