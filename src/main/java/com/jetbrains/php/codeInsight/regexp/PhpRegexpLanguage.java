package com.jetbrains.php.codeInsight.regexp;

import com.intellij.lang.DependentLanguage;
import com.intellij.lang.Language;
import org.intellij.lang.regexp.RegExpLanguage;

/**
 * The dialect of regular expressions in PHP's preg_* patterns: a kind of RegExp, so what is registered for RegExp
 * applies to it too.
 */
public class PhpRegexpLanguage extends Language implements DependentLanguage {
  public static final PhpRegexpLanguage INSTANCE = new PhpRegexpLanguage();

  private PhpRegexpLanguage() {
    // RegExp is the base language, which makes this a dialect of it. "PhpRegExp" is the ID
    // registrations refer to, so it has to stay stable.
    super(RegExpLanguage.INSTANCE, "PhpRegExp");
  }
}
