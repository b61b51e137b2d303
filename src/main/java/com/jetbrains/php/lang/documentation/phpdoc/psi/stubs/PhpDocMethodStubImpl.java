/*
 * Named stub for PHPDoc methods that keeps the static modifier as bit 1 of the flags passed to its
 * base.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStubBase;

import org.jetbrains.annotations.NotNull;

public class PhpDocMethodStubImpl extends PhpNamedStubBase<PhpDocMethod> implements PhpDocMethodStub {
  private static final short STATIC = 1;

  public PhpDocMethodStubImpl(StubElement parent, @NotNull IStubElementType elementType, StringRef name, @NotNull PhpType type,
                              short flags) {
    super(parent, elementType, name, type, flags, null);
  }

  @Override
  public boolean isStatic() {
    // Tests only the STATIC bit; for example, flags 1 gives true and flags 0 gives false.
    return (myFlags & STATIC) != 0;
  }

  /**
   * Builds the flags stored in the stub: 0 for an instance method and 1 for a static one.
   */
  public static short packFlags(PhpDocMethod psi) {
    short f = 0;

    if (psi.isStatic()) {
      f |= STATIC;
    }

    return f;
  }
}
