/*
 * Maps each source to a Dependency that counts its targets; add creates the entry on first use,
 * and getDependency returns the shared empty instance for an unknown source instead of null.
 */
package com.jetbrains.php.refactoring.codesmells;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DependencyMap<F, T> {
  public final Map<F, Dependency<T>> dependencyMap = new HashMap<>();

  public void add(F from, T to) {
    Dependency<T> value = dependencyMap.get(from);
    if (value == null) {
      value = new Dependency<>();
    }
    value.add(to);
    dependencyMap.put(from, value);
  }

  @SuppressWarnings("unchecked")
  public Dependency<T> getDependency(F source) {
    Dependency<T> dependency = dependencyMap.get(source);
    return Objects.requireNonNullElseGet(dependency, () -> (Dependency<T>)Dependency.EMPTY_DEPENDENCY);
  }
}
