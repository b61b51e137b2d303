/*
 * Accumulates per-callable profiling totals: a call count, cumulative time and own time, plus the
 * set of callables that call this one and the set it calls. The counters are mutable longs changed
 * through setters or the add and subtract methods, so totals can be built up step by step. Every
 * memory method here throws UnsupportedOperationException. The memory-aware subclass overrides
 * them, so only instances of that subclass can be asked for memory.
 */
package com.jetbrains.php.profiler.xdebug.model2.statistics;

import com.jetbrains.php.profiler.xdebug.model2.XCallable;

import gnu.trove.THashSet;

import java.util.Set;

public class XCallableStatisticsData {
  private long myNumberOfCalls;
  private long myCumulativeTime;
  private long myOwnTime;
  /**
   * Both sets are created once in the no-arg constructor and are then changed directly by callers.
   * Adding the same callable twice keeps only one entry.
   */
  public final Set<XCallable> myCallees;
  public final Set<XCallable> myCallers;

  public XCallableStatisticsData() {
    myCallers = new THashSet<>();
    myCallees = new THashSet<>();
  }
  /**
   * Runs the no-arg constructor first so that the caller and callee sets exist before the counters
   * are filled.
   */
  public XCallableStatisticsData(long numberOfCalls, long cumulativeTime, long ownTime) {
    this();
    myNumberOfCalls = numberOfCalls;
     myCumulativeTime = cumulativeTime;
     myOwnTime = ownTime;
  }

  public long getNumberOfCalls() {
    return myNumberOfCalls;
  }

  public void setNumberOfCalls(long numberOfCalls) {
    myNumberOfCalls = numberOfCalls;
  }

  public long getCumulativeTime() {
    return myCumulativeTime;
  }

  public void setCumulativeTime(long cumulativeTime) {
    myCumulativeTime = cumulativeTime;
  }

  public long getOwnTime() {
    return myOwnTime;
  }

  public void setOwnTime(long ownTime) {
    myOwnTime = ownTime;
  }

  public void addToNumberOfCall(long number) {
    myNumberOfCalls += number;
  }

  public void addToCumulativeTime(long time){
    myCumulativeTime += time;
  }

  /**
   * Lowers the cumulative total. For example, 50 added and then 20 subtracted leaves 30.
   */
  public void subtractFromCumulativeTime(long time){
    myCumulativeTime -= time;
  }

  public void addToOwnTime(long time) {
    myOwnTime += time;
  }

  public void subtractFromCumulativeMemory(long memory) {
    throw new UnsupportedOperationException();
  }

  public void addToOwnMemory(long memory) {
    throw new UnsupportedOperationException();
  }

  public void addToCumulativeMemory(long memory) {
    throw new UnsupportedOperationException();
  }

  public long getCumulativeMemory() {
    throw new UnsupportedOperationException();
  }

  public long getOwnMemory() {
    throw new UnsupportedOperationException();
  }

}
