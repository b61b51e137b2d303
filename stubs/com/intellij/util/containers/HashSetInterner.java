// Stand-in for the IDE platform's HashSetInterner: an interner that keeps its values.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.*;

public class HashSetInterner<T> extends Interner<T> {
  private final Map<T, T> myMap = new HashMap<>();

  @Override
  public @NotNull T intern(@NotNull T name) {
    T interned = myMap.putIfAbsent(name, name);
    return interned == null ? name : interned;
  }

  @Override
  public void clear() {
    myMap.clear();
  }

  @Override
  public @NotNull Set<T> getValues() {
    return new HashSet<>(myMap.keySet());
  }
}
