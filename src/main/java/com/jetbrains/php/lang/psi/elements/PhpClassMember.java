/*
 * A named class member with modifiers that can serve as a callback; its containing class may be
 * null.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

public interface PhpClassMember extends PhpNamedElement, PhpElementWithModifier, PhpCallbackElement {
  @Nullable
  PhpClass getContainingClass();
}
