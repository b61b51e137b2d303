/*
 * Enum case stub that also carries the case's default value descriptor, which is null when the
 * case has none.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.PhpEnumCase;

import org.jetbrains.annotations.Nullable;

public interface PhpEnumCaseStub extends PhpNamedStub<PhpEnumCase> {
  @Nullable
  PhpEnumCase.PhpDefaultValueDescriptor getDefaultValueDescriptor();
}
