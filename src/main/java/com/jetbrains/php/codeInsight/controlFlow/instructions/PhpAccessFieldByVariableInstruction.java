/*
 * Access instruction for a field reached through a variable, giving the field name, the optional
 * variable name and field reference, plus internal helpers to compare references and resolve the
 * target fields.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;

import java.util.Collection;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpAccessFieldByVariableInstruction extends PhpAccessInstruction {
  @NotNull
  CharSequence getFieldName();

  @Nullable CharSequence getVariableName();

  @ApiStatus.Internal
  boolean isSameFieldReference(@NotNull PhpAccessFieldByVariableInstruction instruction);

  @Nullable FieldReference getFieldReference();

  @ApiStatus.Internal
  @NotNull
  Collection<Field> resolveFields();
}
