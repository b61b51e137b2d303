/*
 * Int-time middle call that also records own and cumulative memory, keeping memory as longs so
 * that only the times are narrowed. The parent constructor appends the children to storage and
 * records their slice before the memory fields are assigned.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;

import java.util.Collection;

public class XMiddleMemoryCall extends XMiddleCall {
  private final long myOwnMemory;
  private final long myCumulativeMemory;

  protected XMiddleMemoryCall(XCallable callable,
                              Collection<XCall> children,
                              int ownTime,
                              int cumulativeTime,
                              long ownMemory,
                              long cumulativeMemory,
                              XModelStorage storage) {
    super(callable, children, ownTime, cumulativeTime, storage);
    myOwnMemory = ownMemory;
    myCumulativeMemory = cumulativeMemory;
  }


  @Override
  public long getOwnMemory() {
    return myOwnMemory;
  }

  @Override
  public long getCumulativeMemory() {
    return myCumulativeMemory;
  }
}
