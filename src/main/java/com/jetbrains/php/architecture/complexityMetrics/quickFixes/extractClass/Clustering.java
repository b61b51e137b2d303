/*
 * Performs agglomerative clustering. Each entity starts as its own cluster, and the closest pair
 * is merged repeatedly until two clusters remain. A copy of every merged cluster that passes the
 * predicate is recorded. sort then orders the recorded clusters by their average distance to all
 * entities outside them.
 */
package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass;

import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Clustering<T> {

  /**
   * Holds copies of the allowed clusters in merge order until sort reorders them.
   */
  public final List<Cluster<T>> myResultingClusters;
  private final Collection<T> myEntities;

  public Clustering(Collection<T> entities, Distance<Cluster<T>> clusterDistance, Predicate<Cluster<T>> isAllowed) {
    myEntities = entities;
    List<Cluster<T>> clusters = ContainerUtil.map(entities, e -> new Cluster<>(e));
    myResultingClusters = new ArrayList<>();

    // The loop stops at two clusters, so 5 entities give exactly three merges (5→4→3→2), and with
    // two or fewer entities nothing is recorded.
    while (clusters.size() > 2) {
      double minimalDistance = 2;
      int firstClusterIndex = -1;
      int secondClusterIndex = -1;
      for (int i = 0; i < clusters.size(); i++) {
        for (int j = i + 1; j < clusters.size(); j++) {
          double distanceBetweenClusters = clusterDistance.distance(clusters.get(i), clusters.get(j));

          // The strict comparison keeps the earliest pair on ties.
          if (minimalDistance > distanceBetweenClusters) {
            minimalDistance = distanceBetweenClusters;
            firstClusterIndex = i;
            secondClusterIndex = j;
          }
        }
      }

      // Merging into index i and removing j is consistent because j > i, so removing j never
      // shifts i.
      Cluster<T> cluster = clusters.get(firstClusterIndex);
      cluster.merge(clusters.get(secondClusterIndex));
      if (isAllowed.test(cluster)) {
        // The entity set is copied because this cluster object keeps growing in later merges.
        myResultingClusters.add(new Cluster<>(new HashSet<>(cluster.getEntities())));
      }
      clusters.remove(secondClusterIndex);
    }
  }

  /**
   * Sorts clusters in the descending order by average distance
   * between cluster and the others
   *
   * @param distance distance between Ts
   */
  public void sort(Distance<? super T> distance) {
    final AverageClusterDistance<T> averageClusterDistance = new AverageClusterDistance<>(distance);
    // Each comparison recomputes, for both clusters, the average distance to the complement within
    // myEntities; negating Double.compare gives descending order.
    myResultingClusters
      .sort((v1, v2) -> (-Double.compare(averageClusterDistance.distance(v1, new Cluster<>(
        myEntities.stream().filter(v -> !v1.getEntities().contains(v)).collect(Collectors.toSet()))),
                                         averageClusterDistance.distance(v2, new Cluster<>(
                                           myEntities.stream().filter(v -> !v2.getEntities().contains(v))
                                                     .collect(Collectors.toSet()))))));
  }

  public Set<T> getEntitySetFromTheFirstCluster() {
    Cluster<T> firstItem = ContainerUtil.getFirstItem(myResultingClusters);
    return firstItem != null ? firstItem.getEntities() : Collections.emptySet();
  }

  public List<Cluster<T>> getClusters() {
    return myResultingClusters;
  }
}
