/*
 * Exposes the variable name and negation flag that the shared range-check helpers compare.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import org.jetbrains.annotations.NotNull;

public interface PhpVariableBasedTypeState extends PhpStateWithArgumentInfo {
  @NotNull
  String getVariableName();
  boolean isNegated();

}
