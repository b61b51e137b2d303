/*
 * Models one profiled call as a node of a call tree: its own and cumulative time and memory, its
 * callable and its children. A reusable Builder gathers those values and children, and the storage
 * then creates the node. The builder keeps leaf children apart from other children. Repeated leaf
 * calls to the same callable merge into one entry with an invocation count, so a caller that calls
 * a leaf function many times keeps one child instead of many. build picks a leaf or middle call by
 * whether any child was added, and a memory or time-only variant by whether the storage records
 * memory.
 */
package com.jetbrains.php.profiler.xdebug.model2;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.php.profiler.xdebug.model2.storage.XLeafCall;
import com.jetbrains.php.profiler.xdebug.model2.storage.XLeafMemoryCall;
import com.jetbrains.php.profiler.xdebug.model2.storage.XModelStorage;

import gnu.trove.THashMap;
import gnu.trove.TObjectHashingStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface XCall {

  long getOwnTime();

  long getCumulativeTime();

  long getOwnMemory();

  long getCumulativeMemory();

  /**
   * @return the children of this call
   */
  List<XCall> getChildren(XModel model);

  XCallable getCallable();

  /**
   * XModelBuilder adds this value to both the per-callable and the snapshot call counts, so a node
   * must report how many invocations it stands for.
   */
  default long getInvocationCount() {
    return 1;
  }


  /**
   * Mutable and reused: fill it through the setters and addChild, call build, then clear it before
   * the next call; isClear reports whether it is in that reset state.
   */
  class Builder {
    private static final Logger LOG = Logger.getInstance(Builder.class);
    XCallable myFunction;
    final Collection<XCall> myChildren = new ArrayList<>();

    /**
     * One merged leaf entry, starting at one invocation and holding the values of the first
     * occurrence.
     */
    private static final class LeafCallData {
      int myInvocationCount = 1;
      int myCumulativeTime;
      int myCumulativeMemory;

      LeafCallData(int cumulativeTime) {
        this(cumulativeTime, 0);
      }

      LeafCallData(int cumulativeTime, int cumulativeMemory) {
        myCumulativeTime = cumulativeTime;
        myCumulativeMemory = cumulativeMemory;
      }
    }

    /**
     * Keyed by callable rather than by call object: the strategy hashes and compares only
     * getCallable(), so distinct leaf calls of the same function land on one entry, and the first
     * call added stays as the key.
     */
    final Map<XLeafCall, LeafCallData> myLeafChildren = new THashMap<>(new TObjectHashingStrategy<XLeafCall>() {
      @Override
      public int computeHashCode(XLeafCall object) {
        return object.getCallable().hashCode();
      }

      @Override
      public boolean equals(XLeafCall o1, XLeafCall o2) {
        return o1.getCallable().equals(o2.getCallable());
      }
    });

    long myOwnTime;
    long myCumulativeTime;
    long myOwnMemory;
    long myCumulativeMemory;

    @SuppressWarnings("UnusedReturnValue")
    public Builder setOwnTime(long ownTime) {
      myOwnTime = ownTime;
      return this;
    }

    public Builder setFunction(XCallable function) {
      myFunction = function;
      return this;
    }

    public Builder setCumulativeTime(long cumulativeTime) {
      myCumulativeTime = cumulativeTime;
      return this;
    }

    public Builder setOwnMemory(long ownMemory) {
      myOwnMemory = ownMemory;
      return this;
    }

    public Builder setCumulativeMemory(long cumulativeMemory) {
      myCumulativeMemory = cumulativeMemory;
      return this;
    }

    public Builder addChild(XCall call) {
      if (call instanceof XLeafCall) {
        // The lookup goes through the callable-based strategy, so a leaf of an already seen
        // function finds its existing entry here.
        LeafCallData callData = myLeafChildren.get(call);
        if (callData == null) {
          // First occurrence: memory is taken only from memory-aware leaves, and time-only leaves
          // record zero.
          myLeafChildren.put((XLeafCall)call, new LeafCallData((int)call.getOwnTime(), call instanceof XLeafMemoryCall ? (int)call.getOwnMemory() : 0));
        }
        else {
          // Example: a leaf g added with time 2 and then with time 3 ends as count 2, time 5.
          callData.myInvocationCount++;
          // Memory is summed for repeated leaves like time, so a merged leaf keeps the memory of
          // all its occurrences.
          callData.myCumulativeTime += (int)call.getCumulativeTime();
          if (call instanceof XLeafMemoryCall) callData.myCumulativeMemory += (int)call.getCumulativeMemory();
        }
      }
      else {
        // Non-leaf children are kept one by one, in the order they are added.
        myChildren.add(call);
      }
      return this;
    }

    public Builder addChildren(Collection<XCall> calls) {
      for (XCall it : calls) {
        addChild(it);
      }
      return this;
    }

    public void clear() {
      // Resets exactly the state that isClear checks, which callers use to detect unbalanced
      // calls.
      myCumulativeTime = myOwnTime = 0;
      myFunction = null;
      myChildren.clear();
      myLeafChildren.clear();
    }

    public boolean isClear() {
      return
          myOwnTime == 0 &&
          myCumulativeTime == 0 &&
          myFunction == null &&
          myChildren.isEmpty() &&
          myLeafChildren.isEmpty();
    }

    public XCall build(XModelStorage storage) {
      XCall call;
      // No children at all means a leaf, which is stored with int time and memory; larger values
      // are only logged before the cast.
      if (myChildren.isEmpty() && myLeafChildren.isEmpty()) {
        if (myOwnTime > Integer.MAX_VALUE) {
          LOG.warn("Leaf call time overflow: " + myOwnTime);
        }
        if (myOwnMemory > Integer.MAX_VALUE) {
          LOG.warn("Leaf call time overflow: " + myOwnMemory);
        }
        if (storage.isWithMemory()) {
          call = storage.createLeafCall(myFunction, (int)myOwnTime, (int)myOwnMemory);
        }
        else {
          call = storage.createLeafCall(myFunction, (int)myOwnTime);
        }
      }
      else {
        // Merged leaves must move into myChildren before the middle call is created, because only
        // myChildren is passed to storage.
        shrinkLeafsAndAddToChildren(storage);
        if (storage.isWithMemory()) {
          call = storage.createMiddleMemoryCall(myFunction, myChildren,
                                                myOwnTime, myCumulativeTime,
                                                myOwnMemory, myCumulativeMemory);
        }
        else {
          call = storage.createMiddleCall(myFunction, myChildren,
                                          myOwnTime, myCumulativeTime);
        }
      }
      return call;
    }

    /**
     * Turns each merged leaf entry into a child. A single occurrence reuses the original leaf
     * call. Several occurrences become one multi-time leaf with the summed time, plus memory when
     * it is recorded, and the invocation count. Example: g seen twice with times 2 and 3 becomes
     * createLeafMultitimeCall(g, 5, 2).
     */
    private void shrinkLeafsAndAddToChildren(XModelStorage storage) {
      for (Map.Entry<XLeafCall, LeafCallData> it : myLeafChildren.entrySet()) {
        int invocationCount = it.getValue().myInvocationCount;
        if (invocationCount > 1) {
          XCall call;
          if (storage.isWithMemory()) {
            call = storage.createLeafMultitimeCall(it.getKey().getCallable(),
                                                   it.getValue().myCumulativeTime, it.getValue().myCumulativeMemory, invocationCount);
          }
          else {
            call = storage.createLeafMultitimeCall(it.getKey().getCallable(),
                                                   it.getValue().myCumulativeTime, invocationCount);
          }
          myChildren.add(call);
        }
        else {
          myChildren.add(it.getKey());
        }
      }
    }
  }
}
