/*
 * Exposes an element's modifier, which is declared non-null by contract.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;

public interface PhpElementWithModifier {
  @NotNull
  PhpModifier getModifier();
}
