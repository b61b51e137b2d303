/*
 * Supplies standard regular-expression syntax highlighting, bound to the extended PHP regexp
 * language instance.
 */
package com.jetbrains.php.codeInsight.regexp;

import org.intellij.lang.regexp.RegExpSyntaxHighlighterFactory;

public class PhpRegExpExtendedSyntaxHighlighterFactory extends RegExpSyntaxHighlighterFactory {

  public PhpRegExpExtendedSyntaxHighlighterFactory() {
    super(PhpRegexpExtendedLanguage.INSTANCE);
  }
}
