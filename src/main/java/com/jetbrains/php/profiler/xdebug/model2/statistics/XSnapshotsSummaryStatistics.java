/*
 * Keeps running totals across snapshots: a call count and a summed time. Both start at zero and
 * change only through the add methods.
 */
package com.jetbrains.php.profiler.xdebug.model2.statistics;

public class XSnapshotsSummaryStatistics {
  private long myNumberOfCalls;
  private long mySummaryTime;

  public long getNumberOfCalls() {
    return myNumberOfCalls;
  }

  public long getSummaryTime() {
    return mySummaryTime;
  }

  public void addToSummaryTime(long time) {
    mySummaryTime += time;
  }

  public void addToNumberOfCall(long number) {
    myNumberOfCalls += number;
  }
}
