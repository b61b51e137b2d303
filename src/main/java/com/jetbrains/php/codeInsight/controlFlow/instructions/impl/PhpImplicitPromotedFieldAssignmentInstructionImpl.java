/*
 * Models the implicit field write that a promoted constructor parameter performs, as a write
 * access to a field named after the parameter through the variable "this". Field-reference
 * matching compares both names with PhpLangUtil. Resolution returns the anchor itself as the
 * field. There is no FieldReference because no expression in the source performs the write.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImplicitPromotedFieldAssignmentInstructionImpl extends PhpAccessInstructionImpl implements PhpAccessFieldByVariableInstruction {
  @NotNull
  @NlsSafe
  private final CharSequence myName;

  public PhpImplicitPromotedFieldAssignmentInstructionImpl(@NotNull Parameter parameter) {
    super(parameter, PhpAccessInstruction.Access.WRITE_ACCESS);
    // The field name is read from the parameter once, at construction, and is then returned
    // unchanged by getFieldName.
    myName = parameter.getNameCS();
  }

  @Override
  public @NotNull CharSequence getFieldName() {
    return myName;
  }

  @Override
  public @Nullable CharSequence getVariableName() {
    // This is fixed to "this", so the implicit write is compared like an access made through the
    // current object.
    return "this";
  }

  @Override
  public boolean isSameFieldReference(@NotNull PhpAccessFieldByVariableInstruction instruction) {
    // Both names must match under PhpLangUtil's rules. For example, another access to field "x"
    // through "this" matches an implicit write from parameter "x".
    return PhpLangUtil.equalsFieldNames(instruction.getFieldName(), getFieldName()) &&
           PhpLangUtil.equalsVariableNames(instruction.getVariableName(), getVariableName());
  }

  @Override
  public @Nullable FieldReference getFieldReference() {
    return null;
  }

  @Override
  public @NotNull Collection<Field> resolveFields() {
    // The constructor accepts any Parameter, but this cast requires the anchor to be a
    // PhpPromotedFieldParameterImpl; otherwise it throws ClassCastException.
    return Collections.singleton(((PhpPromotedFieldParameterImpl)getAnchor()));
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processAccessFieldByVariableInstruction(this);
  }

  @Override
  public String toString() {
    return super.toString() + "    PROMOTED FIELD WRITE " + getFieldName();
  }
}
