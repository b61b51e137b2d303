/*
 * Stub contract for elements that carry a PHP type. By default the declared type is the stored
 * type, and implementors may override getDeclaredType to return something else.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface PhpTypedStub<T extends PhpTypedElement> extends StubElement<T>{
  @NotNull
  @NonNls
  PhpType getType();

  @NotNull
  @NonNls
  default PhpType getDeclaredType() {
    return getType();
  }
}
