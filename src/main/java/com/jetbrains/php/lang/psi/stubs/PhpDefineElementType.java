/*
 * Same stub handling as PhpConstantElementTypeBase, except that createPsi builds a PhpDefineImpl
 * from the stub instead of a ConstantImpl.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;

import org.jetbrains.annotations.NotNull;

public class PhpDefineElementType extends PhpConstantElementTypeBase {
  public PhpDefineElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public Constant createPsi(@NotNull PhpConstantStub stub) {
    return new PhpDefineImpl(stub);
  }
}
