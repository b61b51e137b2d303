/*
 * Registers the standard regular-expression syntax highlighter for the plain PHP regexp language
 * instance.
 */
package com.jetbrains.php.codeInsight.regexp;

import org.intellij.lang.regexp.RegExpSyntaxHighlighterFactory;

public class PhpRegExpSyntaxHighlighterFactory extends RegExpSyntaxHighlighterFactory {

  public PhpRegExpSyntaxHighlighterFactory() {
    super(PhpRegexpLanguage.INSTANCE);
  }
}
