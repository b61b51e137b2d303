// Stand-in for the IDE platform's MultiValuesMap: a map from a key to a set of values.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiValuesMap<K, V> {
  private final Map<K, Collection<V>> myBaseMap = new HashMap<>();

  public void put(K key, V value) { myBaseMap.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value); }

  public void putAll(K key, @NotNull Collection<? extends V> values) { for (V value : values) put(key, value); }

  public @Nullable Collection<V> get(K key) { return myBaseMap.get(key); }

  public @NotNull Set<K> keySet() { return myBaseMap.keySet(); }

  public @NotNull Collection<V> values() {
    List<V> result = new ArrayList<>();
    for (Collection<V> values : myBaseMap.values()) result.addAll(values);
    return result;
  }

  public void remove(K key, V value) {
    Collection<V> values = myBaseMap.get(key);
    if (values != null) {
      values.remove(value);
      if (values.isEmpty()) myBaseMap.remove(key);
    }
  }

  public @Nullable Collection<V> removeAll(K key) { return myBaseMap.remove(key); }

  public boolean containsKey(K key) { return myBaseMap.containsKey(key); }

  public boolean isEmpty() { return myBaseMap.isEmpty(); }

  public void clear() { myBaseMap.clear(); }
}
