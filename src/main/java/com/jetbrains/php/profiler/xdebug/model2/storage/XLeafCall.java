/*
 * Call node with no children, whose cumulative time is its own time. Equality and hashing depend
 * on own time, callable and exact class. Two leaves with equal values can therefore stand in for
 * each other, and the storage's interner relies on this so that equal leaves share one instance.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;
import com.jetbrains.php.profiler.xdebug.model2.XModel;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class XLeafCall extends XCallImpl {

  protected XLeafCall (XCallable function, long ownTime) {
    super(function, ownTime);
  }

  @Override
  public long getCumulativeTime() {
    return this.getOwnTime();
  }

  @Override
  public List<XCall> getChildren(XModel model) {
    return Collections.emptyList();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // The exact-class check keeps a plain leaf from equaling a memory or multi-call leaf that has
    // the same time and callable.
    if (o == null || getClass() != o.getClass())
      return false;
    XLeafCall call = (XLeafCall) o;
    return myOwnTime == call.myOwnTime && Objects.equals(myCallable, call.myCallable);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myOwnTime, myCallable);
  }
}
