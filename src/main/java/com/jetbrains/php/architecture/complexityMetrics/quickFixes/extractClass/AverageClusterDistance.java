package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass;

import org.jetbrains.annotations.NotNull;

/** The distance of two clusters as the average distance of their entities (average linkage); 0 when one is empty. */
public class AverageClusterDistance<T> implements Distance<Cluster<T>> {
  private final Distance<? super T> myDistance;

  public AverageClusterDistance(@NotNull Distance<? super T> distance) {
    myDistance = distance;
  }

  @Override
  public double distance(Cluster<T> first, Cluster<T> second) {
    // Example: pair distances 0.2 and 0.6 give 0.4. Every pair counts once, so bigger clusters
    // contribute more pairs.
    double sum = 0;
    int count = 0;
    for (T a : first.getEntities()) {
      for (T b : second.getEntities()) {
        sum += myDistance.distance(a, b);
        count++;
      }
    }
    // An empty cluster means there are no pairs, and the distance is 0.
    return count == 0 ? 0 : sum / count;
  }
}
