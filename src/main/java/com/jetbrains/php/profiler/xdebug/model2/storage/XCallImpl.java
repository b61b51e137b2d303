/*
 * Shared base for call nodes that keep their own time and callable. Its memory getters always
 * throw UnsupportedOperationException with the concrete class appended to the message. Only
 * subclasses that override them can report memory, so asking any other node for memory fails.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;

abstract class XCallImpl implements XCall {
  protected final long myOwnTime;
  protected final XCallable myCallable;

  @Override
  public XCallable getCallable() {
    return myCallable;
  }

  @Override
  public long getOwnTime() {
    return myOwnTime;
  }

  @Override
  public long getOwnMemory() {
    throw new UnsupportedOperationException("No memory data collected" + getClass());
  }

  @Override
  public long getCumulativeMemory() {
    throw new UnsupportedOperationException("No memory data collected" + getClass());
  }

  protected XCallImpl (XCallable function, long ownTime) {
    myCallable = function;
    myOwnTime = ownTime;
  }

}
