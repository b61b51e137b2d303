/*
 * Binds the shared member generics logic to method references by supplying the method signature
 * key.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.jetbrains.php.lang.psi.resolve.types.PhpCharBasedTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import org.jetbrains.annotations.NotNull;

public class PhpGenericsMethodExtendedWithGenericTypeProvider extends PhpGenericsMemberBaseExtendedWithGenericTypeProvider {
  /**
   * Reuses the standard method key char, so only method parts of a member reference signature are
   * kept.
   */
  private static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey(PhpTypeSignatureKey.METHOD.getKey());

  @Override
  protected @NotNull PhpCharBasedTypeKey getSignatureKey() {
    return KEY;
  }
}
