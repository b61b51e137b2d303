package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import java.util.Collection;

/**
 * A type state that depends on arguments of its own (the operands of the comparison it comes from), whose
 * changes make the state stale.
 */
public interface PhpStateWithArgumentInfo {
  /**
   * @param global whether references may be resolved through the index
   */
  Collection<PhpStateArgumentInfo> getInfo(boolean global);
}
