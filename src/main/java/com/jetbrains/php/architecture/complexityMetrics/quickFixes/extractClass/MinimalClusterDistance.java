package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass;

import org.jetbrains.annotations.NotNull;

/** The distance of two clusters as the distance of their closest entities (single linkage). */
public class MinimalClusterDistance<T> implements Distance<Cluster<T>> {
  private final Distance<? super T> myDistance;

  public MinimalClusterDistance(@NotNull Distance<? super T> distance) {
    myDistance = distance;
  }

  @Override
  public double distance(Cluster<T> first, Cluster<T> second) {
    double minimum = Double.MAX_VALUE;
    for (T a : first.getEntities()) {
      for (T b : second.getEntities()) {
        minimum = Math.min(minimum, myDistance.distance(a, b));
      }
    }
    // With an empty cluster no pair is seen and Double.MAX_VALUE comes back, so an empty cluster
    // is never the nearest.
    return minimum;
  }
}
