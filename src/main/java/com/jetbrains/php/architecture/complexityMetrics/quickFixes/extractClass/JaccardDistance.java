package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass;

import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

/**
 * The Jaccard distance of two entities: 1 minus the share of the entities both use among all the entities either
 * uses, where each entity counts as using itself. 0 for entities that use the same, 1 for entities with nothing in
 * common.
 */
public class JaccardDistance<T> implements Distance<T> {
  private final MultiMap<T, T> myEntitySets;

  public JaccardDistance(@NotNull MultiMap<T, T> entitySets) {
    myEntitySets = entitySets;
  }

  private @NotNull Set<T> entitySet(T entity) {
    Set<T> set = new HashSet<>(myEntitySets.get(entity));
    // Each entity counts as using itself, so A using {B} and B using {A} gives sets {A,B} and
    // {A,B}, distance 0.
    set.add(entity);
    return set;
  }

  @Override
  public double distance(T first, T second) {
    Set<T> firstSet = entitySet(first);
    Set<T> secondSet = entitySet(second);
    Set<T> union = new HashSet<>(firstSet);
    union.addAll(secondSet);
    // firstSet is a fresh copy, so narrowing it leaves the multimap untouched. Example: {A,B} and
    // {B,C} share 1 of 3, giving 2/3.
    firstSet.retainAll(secondSet);
    return union.isEmpty() ? 1 : 1 - (double)firstSet.size() / union.size();
  }
}
