/*
 * Contract for elements that expose an optional lower and an optional upper language-level bound,
 * both as strings.
 */
package com.jetbrains.php.lang.psi.stubs;

import org.jetbrains.annotations.Nullable;

public interface PhpAvailableInLanguageLevelRangeElement {
  @Nullable
  String getAvailableInLanguageLevelFrom();
  @Nullable
  String getAvailableInLanguageLevelTo();
}
