// Stand-in for com.intellij.util.containers.FactoryMap: a map that creates the value of a missing key on get().
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class FactoryMap {
  private FactoryMap() { }

  public static @NotNull <K, V> Map<K, V> create(@NotNull Function<? super K, ? extends V> computeValue) {
    return new HashMap<>() {
      @SuppressWarnings("unchecked")
      @Override
      public V get(Object key) {
        V value = super.get(key);
        if (value == null && !containsKey(key)) {
          value = computeValue.apply((K)key);
          put((K)key, value);
        }
        return value;
      }
    };
  }

  public static @NotNull <K, V> Map<K, V> createMap(@NotNull Function<? super K, ? extends V> computeValue) {
    return new ConcurrentHashMap<>() {
      @SuppressWarnings("unchecked")
      @Override
      public V get(Object key) {
        V value = super.get(key);
        if (value != null) return value;
        V computed = computeValue.apply((K)key);
        if (computed == null) return null;
        V previous = putIfAbsent((K)key, computed);
        return previous != null ? previous : computed;
      }
    };
  }
}
