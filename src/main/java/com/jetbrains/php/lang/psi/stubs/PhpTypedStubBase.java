/*
 * Base stub that stores the one PHP type given at construction and exposes it through getType, for
 * stubs of typed PHP elements.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

public abstract class PhpTypedStubBase<T extends PhpTypedElement> extends StubBase<T> implements PhpTypedStub<T> {
  private final PhpType type;

  protected PhpTypedStubBase(StubElement parent, IStubElementType elementType, @NotNull final PhpType type) {
    super(parent, elementType);

    this.type = type;
  }

  @NotNull
  public PhpType getType() {
    // Callers receive the result of createImmutableType, not the stored field.
    return this.type.createImmutableType();
  }
}
