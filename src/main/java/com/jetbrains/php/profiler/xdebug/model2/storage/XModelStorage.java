/*
 * Holds the call data for a profile: interned callables, interned leaf calls, the flat call list
 * that middle calls slice for their children, and the tree roots. Middle-call factories choose int
 * or long fields according to the times. Building a middle call appends its children to the shared
 * list, so the children must exist before their parent. Leaf factories go through an interner, so
 * equal leaves share one object. The memory flag is only stored here and does not affect which
 * factory runs.
 */
package com.jetbrains.php.profiler.xdebug.model2.storage;

import com.intellij.util.containers.HashSetInterner;
import com.intellij.util.containers.Interner;
import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XModelStorage {

  public final Collection<XCall> myTreeRoots = new ArrayList<>();
  /**
   * This class only appends to the list. Each middle call's recorded range therefore keeps
   * pointing at the children it appended.
   */
  public final List<XCall> myCalls = new ArrayList<>();
  public final Interner<XCallable> myCallables = new HashSetInterner<>();

  public final Interner<XCall> myLeafCallsInterner = new HashSetInterner<>();
  private boolean myIsWithMemory;

  public void setWithMemory(boolean isWithMemory) {
    myIsWithMemory = isWithMemory;
  }

  public boolean isWithMemory() {
    return myIsWithMemory;
  }

  public XCallable createOrGet(XCallable callable) {
    return myCallables.intern(callable);
  }

  /**
   * Returns the size after appending, which middle calls keep as the exclusive end of their
   * children slice.
   */
  public int store(Collection<XCall> calls) {
    myCalls.addAll(calls);
    return myCalls.size();
  }

  public int getStorageSize() {
    return myCalls.size();
  }

  public void addTreeRoots(Collection<XCall> treeRoots) {
    myTreeRoots.addAll(treeRoots);
  }

  public Collection<XCall> getTreeRoots() {
    return myTreeRoots;
  }

  /**
   * Example: own time 500 with cumulative time 3,000,000,000 exceeds Integer.MAX_VALUE, which is
   * 2,147,483,647, so the long-based node is built. With both times at or below the bound, the
   * int-based node is used.
   */
  public XCall createMiddleCall(final XCallable callable, final Collection<XCall> children, final long myOwnTime, final long myCumulativeTime) {
    // Times that fit into int use the more compact int-based call
    if (myCumulativeTime <= Integer.MAX_VALUE && myOwnTime <= Integer.MAX_VALUE) {
      return new XMiddleCall(callable, children, (int) myOwnTime, (int) myCumulativeTime, this);
    }
    return new XMiddleLongCall(callable, children, myOwnTime, myCumulativeTime, this);
  }

  public XCall createMiddleMemoryCall(final XCallable callable,
                                      final Collection<XCall> children,
                                      final long myOwnTime,
                                      final long myCumulativeTime, long myOwnMemory, long myCumulativeMemory) {
    // Uses the same int bound as the plain middle call. Only the times decide the class, and
    // memory values pass through as longs either way.
    if (myCumulativeTime <= Integer.MAX_VALUE && myOwnTime <= Integer.MAX_VALUE) {
      return new XMiddleMemoryCall(callable, children, (int) myOwnTime, (int) myCumulativeTime, myOwnMemory, myCumulativeMemory, this);
    }
    return new XMiddleLongMemoryCall(callable, children, myOwnTime, myCumulativeTime, myOwnMemory, myCumulativeMemory, this);
  }

  /**
   * The result may be an earlier equal leaf rather than the new object, so callers must compare
   * the returned instance and not the one they built.
   */
  public XCall createLeafCall(final XCallable function, final int ownTime) {
    return myLeafCallsInterner.intern(new XLeafCall(function, ownTime));
  }


  public XCall createLeafCall(final XCallable function, final int ownTime, final int ownMemory) {
    return myLeafCallsInterner.intern(new XLeafMemoryCall(function, ownTime, ownMemory));
  }

  /**
   * The time passed here becomes the leaf's own time, which is also what it reports as its
   * cumulative time.
   */
  public XCall createLeafMultitimeCall(final XCallable callable, final int myCumulativeTime, final int invocationCount) {
    return myLeafCallsInterner.intern(new XLeafMultitimeCall(callable, myCumulativeTime, invocationCount));
  }

  public XCall createLeafMultitimeCall(final XCallable callable,
                                       final int myCumulativeTime,
                                       final int myCumulativeMemory,
                                       final int invocationCount) {
    return myLeafCallsInterner.intern(new XLeafMultitimeMemoryCall(callable, myCumulativeTime, myCumulativeMemory, invocationCount));
  }

}
