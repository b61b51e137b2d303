/*
 * Binds the shared member generics logic to field references by supplying the field signature key.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.jetbrains.php.lang.psi.resolve.types.PhpCharBasedTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import org.jetbrains.annotations.NotNull;

public class PhpGenericsFieldExtendedWithGenericTypeProvider extends PhpGenericsMemberBaseExtendedWithGenericTypeProvider {
  /**
   * Reuses the standard field key char, so only field parts of a member reference signature are
   * kept.
   */
  private static final PhpCharBasedTypeKey FIELD = new PhpCharTypeKey(PhpTypeSignatureKey.FIELD.getKey());

  @Override
  protected @NotNull PhpCharBasedTypeKey getSignatureKey() {
    return FIELD;
  }
}
