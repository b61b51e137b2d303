// Stand-in for the IDE platform's BidirectionalMap: a map that also finds the keys of a value.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;

public class BidirectionalMap<K, V> {
  private final Map<K, V> myKeyToValue = new HashMap<>();
  private final Map<V, List<K>> myValueToKeys = new HashMap<>();

  public @Nullable V put(K key, V value) {
    V old = remove(key);
    myKeyToValue.put(key, value);
    myValueToKeys.computeIfAbsent(value, v -> new ArrayList<>()).add(key);
    return old;
  }

  public @Nullable V get(K key) { return myKeyToValue.get(key); }

  public @Nullable List<K> getKeysByValue(V value) { return myValueToKeys.get(value); }

  public @Nullable V remove(K key) {
    V value = myKeyToValue.remove(key);
    if (value != null) {
      List<K> keys = myValueToKeys.get(value);
      if (keys != null) {
        keys.remove(key);
        if (keys.isEmpty()) myValueToKeys.remove(value);
      }
    }
    return value;
  }

  public @Nullable List<K> removeValue(V value) {
    List<K> keys = myValueToKeys.remove(value);
    if (keys != null) {
      for (K key : keys) myKeyToValue.remove(key);
    }
    return keys;
  }

  public boolean containsKey(K key) { return myKeyToValue.containsKey(key); }

  public boolean containsValue(V value) { return myValueToKeys.containsKey(value); }

  public @NotNull Set<K> keySet() { return myKeyToValue.keySet(); }

  public @NotNull Collection<V> values() { return myKeyToValue.values(); }

  public @NotNull Set<Map.Entry<K, V>> entrySet() { return myKeyToValue.entrySet(); }

  public int size() { return myKeyToValue.size(); }

  public boolean isEmpty() { return myKeyToValue.isEmpty(); }

  public void clear() {
    myKeyToValue.clear();
    myValueToKeys.clear();
  }
}
