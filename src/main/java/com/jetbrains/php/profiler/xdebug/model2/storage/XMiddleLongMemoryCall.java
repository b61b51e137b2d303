/*
 * Long-time middle call that also records own and cumulative memory and overrides the parent's
 * throwing memory getters. The parent constructor appends the children to storage and records
 * their slice before these memory fields are set.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;

import java.util.Collection;

public class XMiddleLongMemoryCall extends XMiddleLongCall {
  private final long myOwnMemory;
  private final long myCumulativeMemory;

  protected XMiddleLongMemoryCall(XCallable function,
                                  Collection<XCall> children,
                                  long ownTime,
                                  long cumulativeTime,
                                  long ownMemory,
                                  long cumulativeMemory,
                                  XModelStorage storage) {
    super(function, children, ownTime, cumulativeTime, storage);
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
