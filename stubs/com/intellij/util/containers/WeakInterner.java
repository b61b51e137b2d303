// Stand-in for the IDE platform's WeakInterner: an interner whose values may be collected once unused.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.*;

public class WeakInterner<T> extends Interner<T> {
  private final Map<T, WeakReference<T>> myMap = new WeakHashMap<>();

  @Override
  public synchronized @NotNull T intern(@NotNull T name) {
    WeakReference<T> reference = myMap.get(name);
    T interned = reference == null ? null : reference.get();
    if (interned != null) return interned;
    myMap.put(name, new WeakReference<>(name));
    return name;
  }

  @Override
  public synchronized void clear() {
    myMap.clear();
  }

  @Override
  public synchronized @NotNull Set<T> getValues() {
    Set<T> values = new HashSet<>();
    for (WeakReference<T> reference : myMap.values()) {
      T value = reference.get();
      if (value != null) values.add(value);
    }
    return values;
  }
}
