/*
 * Memory-aware per-callable statistics that add cumulative and own memory counters. The base
 * class's throwing memory methods are replaced with working ones. Even the empty constructor runs
 * the base no-arg constructor, so the caller and callee sets always exist.
 */
package com.jetbrains.php.profiler.xdebug.model2.statistics;

public class XCallableStatisticsDataWithMemory extends XCallableStatisticsData {
  private long myCumulativeMemory;
  private long myOwnMemory;

  public XCallableStatisticsDataWithMemory() {
  }

  public XCallableStatisticsDataWithMemory(long numberOfCalls, long cumulativeTime, long ownTime, long cumulativeMemory, long ownMemory) {
    super(numberOfCalls, cumulativeTime, ownTime);
    myCumulativeMemory = cumulativeMemory;
    myOwnMemory = ownMemory;
  }

  /**
   * Mirrors the time subtraction: adding 40 and then subtracting 15 leaves 25.
   */
  @Override
  public void subtractFromCumulativeMemory(long memory) {
    myCumulativeMemory -= memory;
  }

  @Override
  public void addToOwnMemory(long memory) {
    myOwnMemory += memory;
  }

  @Override
  public void addToCumulativeMemory(long memory) {
    myCumulativeMemory += memory;
  }

  @Override
  public long getCumulativeMemory() {
    return myCumulativeMemory;
  }

  @Override
  public long getOwnMemory() {
    return myOwnMemory;
  }


}
