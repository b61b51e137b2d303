// Stand-in for com.intellij.featureStatistics.FeatureUsageTracker: counts feature uses in memory (no statistics are sent).
package com.intellij.featureStatistics;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureUsageTracker {
  private static final FeatureUsageTracker INSTANCE = new FeatureUsageTracker();
  private final Map<String, Integer> myUsages = new ConcurrentHashMap<>();

  /**
   * A fixed singleton here, not the platform's application service.
   */
  public static @NotNull FeatureUsageTracker getInstance() { return INSTANCE; }

  public void triggerFeatureUsed(@NotNull String featureId) { myUsages.merge(featureId, 1, Integer::sum); }

  public int getUsageCount(@NotNull String featureId) { return myUsages.getOrDefault(featureId, 0); }
}
