/*
 * Restricts every PHP inline handler to PHP: the final check accepts only PhpLanguage, so
 * subclasses cannot widen it.
 */
package com.jetbrains.php.refactoring.inline;

import com.intellij.lang.Language;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.jetbrains.php.lang.PhpLanguage;

public abstract class PhpInlineActionHandler extends InlineActionHandler {
  @Override
  public final boolean isEnabledForLanguage(Language l) {
    return l instanceof PhpLanguage;
  }
}
