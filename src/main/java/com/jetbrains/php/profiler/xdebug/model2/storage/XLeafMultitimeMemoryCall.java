/*
 * Leaf call with both own memory and an invocation count. Because it extends the memory leaf, its
 * cumulative memory still equals its own memory and its cumulative time equals its own time.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCallable;

import java.util.Objects;

public class XLeafMultitimeMemoryCall extends XLeafMemoryCall {
  private final int myNumberOfCalls;

  protected XLeafMultitimeMemoryCall(XCallable function, int ownTime, int ownMemory, int numberOfCalls) {
    super(function, ownTime, ownMemory);
    myNumberOfCalls = numberOfCalls;
  }

  @Override
  public long getInvocationCount() {
    return myNumberOfCalls;
  }

  /**
   * Equality passes through the memory-leaf and plain-leaf checks, so time, callable, memory,
   * count and exact class must all match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    XLeafMultitimeMemoryCall call = (XLeafMultitimeMemoryCall)o;
    return myNumberOfCalls == call.myNumberOfCalls;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myNumberOfCalls);
  }
}
