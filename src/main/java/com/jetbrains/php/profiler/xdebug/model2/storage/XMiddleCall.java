/*
 * Call node with children that holds its times as ints. Its children are not kept in a list of its
 * own. They sit in a contiguous slice of the storage's shared call list, marked by start and end
 * indices recorded while the node is built.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;
import com.jetbrains.php.profiler.xdebug.model2.XModel;

import java.util.Collection;
import java.util.List;

class XMiddleCall extends XCallImpl {
  private final int myCumulativeTime;
  private final int startChildren;
  private final int endChildren;

  protected XMiddleCall (XCallable callable, Collection<XCall> children, int ownTime, int cumulativeTime, XModelStorage storage) {
    super(callable, ownTime);
    // The start is read before the children are appended. For example, with 10 calls already
    // stored and 3 children, the slice runs from 10 to 13.
    startChildren = storage.getStorageSize();
    endChildren = storage.store(children);
    myCumulativeTime = cumulativeTime;
  }


  @Override
  public long getCumulativeTime() {
    return myCumulativeTime;
  }

  @Override
  public List<XCall> getChildren(XModel model) {
    // Returns a view of that slice. The model passed in must hold the storage that built this
    // node, or the indices will point at unrelated calls.
    return model.myXModelStorage.myCalls.subList(startChildren, endChildren);
  }
}
