/*
 * Access instruction for a field used in object context, giving the field name and, when
 * available, the field reference element.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.FieldReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpAccessFieldInObjectContextInstruction extends PhpAccessInstruction {
  @NotNull CharSequence getFieldName();
  @Nullable FieldReference getFieldReference();
}
