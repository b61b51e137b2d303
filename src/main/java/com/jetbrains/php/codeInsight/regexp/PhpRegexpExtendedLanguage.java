/*
 * A dependent language whose base is the plain PHP regexp language; its shared INSTANCE is what
 * the extended parser definition and highlighter factory bind to.
 */
package com.jetbrains.php.codeInsight.regexp;

import com.intellij.lang.DependentLanguage;
import com.intellij.lang.Language;

public class PhpRegexpExtendedLanguage extends Language implements DependentLanguage {
  public static final PhpRegexpExtendedLanguage INSTANCE = new PhpRegexpExtendedLanguage();

  public PhpRegexpExtendedLanguage() {
    super(PhpRegexpLanguage.INSTANCE, "PhpRegExpExtended");
  }
}
