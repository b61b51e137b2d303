/*
 * Leaf call that also carries its own memory. With no children, its cumulative memory is the same
 * as its own memory.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCallable;

import java.util.Objects;

public class XLeafMemoryCall extends XLeafCall {
  private final int myOwnMemory;

  protected XLeafMemoryCall(XCallable function, int ownTime, int ownMemory) {
    super(function, ownTime);
    myOwnMemory = ownMemory;
  }

  @Override
  public long getOwnMemory() {
    return myOwnMemory;
  }

  @Override
  public long getCumulativeMemory() {
    return getOwnMemory();
  }

  /**
   * Adds memory to the parent's time and callable comparison. A memory leaf and a plain leaf with
   * equal time therefore stay separate entries in the leaf interner.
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
    XLeafMemoryCall call = (XLeafMemoryCall)o;
    return myOwnMemory == call.myOwnMemory;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myOwnMemory);
  }
}
