/*
 * Call node with children whose times are stored as longs, for times too large for an int. Like
 * the int-based middle call, it finds its children as a slice of the storage's call list. The
 * slice runs from the list size before the children are stored to the size after.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;
import com.jetbrains.php.profiler.xdebug.model2.XModel;

import java.util.Collection;
import java.util.List;

class XMiddleLongCall extends XCallLongImpl {

  public final long myCumulativeTime;
  private final int startChildren;
  private final int endChildren;


  protected XMiddleLongCall(XCallable callable, Collection<XCall> children, long ownTime, long cumulativeTime, XModelStorage storage) {
    super(callable, ownTime);
    startChildren = storage.getStorageSize();
    endChildren = storage.store(children);
    myCumulativeTime = cumulativeTime;
  }

  @Override
  public long getCumulativeTime() {
    return myCumulativeTime;
  }

  /**
   * The long-based base does not define the memory getters, so this class throws itself. The
   * memory subclass overrides both getters.
   */
  @Override
  public long getOwnMemory() {
    throw new UnsupportedOperationException("No memory data collected" + getClass());
  }

  @Override
  public long getCumulativeMemory() {
    throw new UnsupportedOperationException("No memory data collected" + getClass());
  }

  @Override
  public List<XCall> getChildren(XModel model) {
    return model.myXModelStorage.myCalls.subList(startChildren, endChildren);
  }
}
