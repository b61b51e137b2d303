package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass;

import com.intellij.util.containers.MultiMap;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The extract-class clustering: members that use the same members end up together. */
class ClusteringTest {
  /**
   * Maps each member to the members it uses. x and y use nothing but still need an entry to be
   * clustered.
   */
  private static MultiMap<String, String> uses() {
    MultiMap<String, String> uses = new MultiMap<>();
    // a, b, c work on x; d, e work on y
    uses.putValues("a", List.of("x"));
    uses.putValues("b", List.of("x"));
    uses.putValues("c", List.of("x"));
    uses.putValues("x", List.of());
    uses.putValues("d", List.of("y"));
    uses.putValues("e", List.of("y"));
    uses.putValues("y", List.of());
    return uses;
  }

  @Test
  void jaccardDistanceOfSharedAndDisjointUses() {
    JaccardDistance<String> distance = new JaccardDistance<>(uses());
    // {a, x} and {b, x} share one of three
    assertEquals(1 - 1.0 / 3, distance.distance("a", "b"), 1e-9);
    // The sets {a, x} and {d, y} share nothing, so the distance is 1.
    assertEquals(1.0, distance.distance("a", "d"), 1e-9);
    // A member's set includes the member itself: {a, x} against {x} shares 1 of 2, so the distance
    // is 1 − 1/2 = 0.5.
    assertEquals(0.5, distance.distance("a", "x"), 1e-9);
  }

  @Test
  void closestMembersAreMergedFirstAndOnlyAllowedClustersKept() {
    JaccardDistance<String> distance = new JaccardDistance<>(uses());
    List<String> members = List.of("a", "b", "c", "x", "d", "e", "y");
    // The filter keeps only clusters of exactly four. {a, b, c, x} qualifies, while {d, e, y} has
    // three members and is dropped.
    Clustering<String> clustering = new Clustering<>(members, new MinimalClusterDistance<>(distance), c -> c.getEntities().size() == 4);
    assertEquals(1, clustering.getClusters().size(), clustering.getClusters().toString());
    assertEquals(Set.of("a", "b", "c", "x"), clustering.getEntitySetFromTheFirstCluster());
  }

  @Test
  void nothingIsKeptWhenNoClusterIsAllowed() {
    Clustering<String> clustering = new Clustering<>(List.of("a", "b", "c"), new AverageClusterDistance<>(new JaccardDistance<>(uses())), c -> false);
    // With no cluster allowed, the first cluster's entity set is empty rather than an exception.
    assertTrue(clustering.getEntitySetFromTheFirstCluster().isEmpty());
  }
}
