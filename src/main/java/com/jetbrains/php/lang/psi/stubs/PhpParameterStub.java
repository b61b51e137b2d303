package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a function or method parameter.
 */
public interface PhpParameterStub extends PhpNamedStub<Parameter>, PhpDeprecationInfoOwnerStub, PhpLanguageTypeMapOwnerStub {
  boolean isPassByRef();

  boolean isOptional();

  boolean isVariadic();

  boolean isReadonly();

  @Nullable String getDefaultValuePresentation();

  boolean isPromotedField();

  int getPromotedFieldAccessIndex();

  PhpType getDefaultValueType();

  /**
   * This narrows the type to not null, so callers need no null check on a parameter's declared
   * type.
   */
  @Override
  @NotNull PhpType getDeclaredType();

  boolean isComputableCompileTimeDefaultValue();
}
