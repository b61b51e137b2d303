package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a class field or class constant.
 */
public interface PhpFieldStub extends PhpMemberStub<Field>, PhpDeprecationInfoOwnerStub, PhpLanguageTypeMapOwnerStub {
  boolean isReadonly();

  boolean isConstant();

  @Nullable String getDefaultValuePresentation();

  /**
   * This narrows the type to not null, so callers of a field stub need no null check.
   */
  @Override
  @NotNull PhpType getDeclaredType();
}
