package com.jetbrains.php.lang;

import com.intellij.lang.Language;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The PHP language. INJECTABLE_INSTANCE is its dialect for PHP injected into other text, where the
 * opening tag may be missing.
 */
public class PhpLanguage extends Language {
  public static final PhpLanguage INSTANCE = new PhpLanguage(null, "PHP");
  /**
   * Built on INSTANCE as its base language, so it is a dialect of PHP and shares the same MIME
   * types.
   */
  public static final PhpLanguage INJECTABLE_INSTANCE = new PhpLanguage(INSTANCE, "InjectablePHP");

  private PhpLanguage(Language baseLanguage, @NonNls @NotNull String id) {
    super(baseLanguage, id, "text/php", "application/x-php", "application/x-httpd-php");
  }

  @Override
  public boolean isCaseSensitive() {
    // The whole language is reported to the platform as case-insensitive.
    return false;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "PHP";
  }
}
