package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

/** A group of entities built by clustering; merging adds the entities of another cluster to this one. */
public class Cluster<T> {
  private final Set<T> myEntities;

  public Cluster(T entity) {
    myEntities = new LinkedHashSet<>();
    myEntities.add(entity);
  }

  public Cluster(@NotNull Set<T> entities) {
    // The given set is kept, not copied, so merges change it and changes made to it show here.
    myEntities = entities;
  }

  public @NotNull Set<T> getEntities() {
    return myEntities;
  }

  public void merge(@NotNull Cluster<T> other) {
    // The other cluster keeps its entities, and duplicates collapse because entities form a set.
    myEntities.addAll(other.myEntities);
  }

  @Override
  public String toString() {
    return myEntities.toString();
  }
}
