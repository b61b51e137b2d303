/*
 * Element type for constants that turns a stub back into a ConstantImpl, while stub creation,
 * serialization and indexing come from PhpConstantElementTypeBase.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.impl.ConstantImpl;

import org.jetbrains.annotations.NotNull;

public class PhpConstantElementType extends PhpConstantElementTypeBase {
  public PhpConstantElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public Constant createPsi(@NotNull PhpConstantStub stub) {
    return new ConstantImpl(stub);
  }
}
