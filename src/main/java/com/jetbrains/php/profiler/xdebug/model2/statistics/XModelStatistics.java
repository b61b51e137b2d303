/*
 * Bundles the per-callable statistics map with the summary across snapshots. Both are created
 * empty in the constructor, and the getters return these same mutable objects, so callers fill
 * them in place.
 */
package com.jetbrains.php.profiler.xdebug.model2.statistics;

import com.jetbrains.php.profiler.xdebug.model2.XCallable;

import gnu.trove.THashMap;

import java.util.Map;

public class XModelStatistics {
  private final Map<XCallable, XCallableStatisticsData> myStatisticsMap;
  private final XSnapshotsSummaryStatistics mySnapshotSummaryData;

  public XModelStatistics() {
    myStatisticsMap = new THashMap<>();
    mySnapshotSummaryData = new XSnapshotsSummaryStatistics();
  }

  public Map<XCallable, XCallableStatisticsData> getStatisticsMap() {
    return myStatisticsMap;
  }

  public XSnapshotsSummaryStatistics getSnapshotSummaryData() {
    return mySnapshotSummaryData;
  }
}
