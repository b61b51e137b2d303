/*
 * Leaf call that stands for several invocations of one callable. It records an invocation count
 * next to its time, and its cumulative time still comes from the plain leaf.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCallable;

import java.util.Objects;

class XLeafMultitimeCall extends XLeafCall {
  final int myNumberOfCalls;

  protected XLeafMultitimeCall (XCallable function, int ownTime, int numberOfCalls) {
    super(function, ownTime);
    myNumberOfCalls = numberOfCalls;
  }

  @Override
  public long getInvocationCount() {
    return myNumberOfCalls;
  }

  /**
   * The count takes part in both equality and hashing. Leaves that differ only in count are kept
   * as separate interned instances.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;
    XLeafMultitimeCall chain = (XLeafMultitimeCall) o;
    return myNumberOfCalls == chain.myNumberOfCalls;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myNumberOfCalls);
  }
}
