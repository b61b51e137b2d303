// Stand-in for the IDE platform's CollectionFactory: maps and sets with special equality.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class CollectionFactory {
  private CollectionFactory() { }

  public static @NotNull Set<String> createCaseInsensitiveStringSet() { return new TreeSet<>(String.CASE_INSENSITIVE_ORDER); }

  public static @NotNull Set<String> createCaseInsensitiveStringSet(@NotNull Collection<String> strings) {
    Set<String> set = createCaseInsensitiveStringSet();
    set.addAll(strings);
    return set;
  }

  public static <V> @NotNull Map<String, V> createCaseInsensitiveStringMap() { return new TreeMap<>(String.CASE_INSENSITIVE_ORDER); }

  public static <V> @NotNull Map<String, V> createCaseInsensitiveStringMap(@NotNull Map<String, ? extends V> source) {
    Map<String, V> map = createCaseInsensitiveStringMap();
    map.putAll(source);
    return map;
  }

  /** A map of char sequences by their text (ignoring case when asked). */
  public static <V> @NotNull Map<CharSequence, V> createCharSequenceMap(boolean caseSensitive) {
    return new TreeMap<>((a, b) -> caseSensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString()));
  }

  public static <K, V> @NotNull ConcurrentMap<K, V> createConcurrentSoftMap() { return new ConcurrentHashMap<>(); }

  /**
   * Iterating this map needs a lock on it in this stub, unlike the platform's concurrent identity
   * map.
   */
  public static <K, V> @NotNull Map<K, V> createConcurrentIdentityMap() { return Collections.synchronizedMap(new IdentityHashMap<>()); }

  public static <T> @NotNull Set<T> createConcurrentIdentitySet() { return Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>())); }
}
