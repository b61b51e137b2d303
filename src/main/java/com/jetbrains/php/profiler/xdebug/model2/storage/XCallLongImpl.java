/*
 * Base for call nodes that keep their own time as a long. Unlike the other base, it does not
 * implement the memory getters, so each subclass must supply them.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;

abstract class XCallLongImpl implements XCall {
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

  protected XCallLongImpl (XCallable function, long ownTime) {
    myCallable = function;
    myOwnTime = ownTime;
  }

}
