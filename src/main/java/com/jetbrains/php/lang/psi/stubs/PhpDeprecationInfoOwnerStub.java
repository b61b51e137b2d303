/*
 * Lets a stub expose its deprecation info, which may be null when none is recorded.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;

import org.jetbrains.annotations.Nullable;

public interface PhpDeprecationInfoOwnerStub {
  @Nullable
  PhpDeprecationAttributeOwner.PhpDeprecationInfo getDeprecationInfo();
}
