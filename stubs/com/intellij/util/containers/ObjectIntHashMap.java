// Stand-in for the IDE platform's ObjectIntHashMap: a map from objects to int values (-1 where absent).
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ObjectIntHashMap<K> {
  private final Map<K, Integer> myMap = new HashMap<>();

  public int get(K key) { return get(key, -1); }

  public int get(K key, int defaultValue) {
    Integer value = myMap.get(key);
    return value == null ? defaultValue : value;
  }

  public int put(K key, int value) {
    Integer old = myMap.put(key, value);
    return old == null ? 0 : old;
  }

  public boolean containsKey(K key) { return myMap.containsKey(key); }

  public int remove(K key) {
    Integer old = myMap.remove(key);
    return old == null ? -1 : old;
  }

  public int size() { return myMap.size(); }

  public boolean isEmpty() { return myMap.isEmpty(); }

  public Set<K> keySet() { return myMap.keySet(); }

  public void clear() { myMap.clear(); }

  public int getOrDefault(K key, int defaultValue) { return get(key, defaultValue); }
}
