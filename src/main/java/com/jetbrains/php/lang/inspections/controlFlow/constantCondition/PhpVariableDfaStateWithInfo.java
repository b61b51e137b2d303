package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import org.jetbrains.annotations.Nullable;

/**
 * A data flow state that also tells which argument (variable, field, call, ...) it is about.
 */
public interface PhpVariableDfaStateWithInfo {
  /**
   * May be null; callers must handle a state that names no argument.
   */
  @Nullable PhpStateArgumentInfo getInfo();
}
