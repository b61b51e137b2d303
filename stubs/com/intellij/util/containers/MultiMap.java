// Stand-in for the IDE platform's MultiMap: a map from keys to collections of values.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap;
  private final Supplier<Collection<V>> myCollectionFactory;

  public MultiMap() {
    this(new HashMap<>(), (Supplier<Collection<V>>)null);
  }

  /** A multimap kept in the given map, with a list of values per key. */
  public MultiMap(@NotNull Map<K, Collection<V>> map) {
    this(map, (Supplier<Collection<V>>)null);
  }

  /** A copy of the multimap (keys in their order, each key's values in a list of its own). */
  public MultiMap(@NotNull MultiMap<? extends K, ? extends V> toCopy) {
    this(new LinkedHashMap<>(), (Supplier<Collection<V>>)null);
    putAllValues(toCopy);
  }

  protected MultiMap(@NotNull Map<K, Collection<V>> map, @org.jetbrains.annotations.Nullable Supplier<Collection<V>> collectionFactory) {
    myMap = map;
    // Without a factory, the values of a key are kept in what createCollection makes.
    myCollectionFactory = collectionFactory != null ? collectionFactory : this::createCollection;
  }

  /** The collection the values of one key are kept in; a list unless a subclass says otherwise. */
  protected @NotNull Collection<V> createCollection() {
    return new ArrayList<>();
  }

  public static <K, V> @NotNull MultiMap<K, V> create() { return new MultiMap<>(); }

  public static <K, V> @NotNull MultiMap<K, V> createLinked() { return new MultiMap<>(new LinkedHashMap<>(), ArrayList::new); }

  public static <K, V> @NotNull MultiMap<K, V> createSet() { return new MultiMap<>(new HashMap<>(), LinkedHashSet::new); }

  public static <K, V> @NotNull MultiMap<K, V> createLinkedSet() { return new MultiMap<>(new LinkedHashMap<>(), LinkedHashSet::new); }

  public static <K, V> @NotNull MultiMap<K, V> createConcurrent() {
    return new MultiMap<>(new ConcurrentHashMap<>(), () -> Collections.synchronizedList(new ArrayList<>()));
  }

  @SuppressWarnings("unchecked")
  public static <K, V> @NotNull MultiMap<K, V> empty() {
    return new MultiMap<>(Collections.emptyMap(), ArrayList::new);
  }

  public void putValue(@Nullable K key, V value) {
    myMap.computeIfAbsent(key, k -> myCollectionFactory.get()).add(value);
  }

  public void putValues(K key, @NotNull Collection<? extends V> values) {
    myMap.computeIfAbsent(key, k -> myCollectionFactory.get()).addAll(values);
  }

  /** Replaces the values of the key; the previous ones, or null. */
  public @Nullable Collection<V> put(K key, @NotNull Collection<? extends V> values) {
    Collection<V> collection = myCollectionFactory.get();
    collection.addAll(values);
    return myMap.put(key, collection);
  }

  public void putAllValues(@NotNull MultiMap<? extends K, ? extends V> from) {
    for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : from.entrySet()) putValues(entry.getKey(), entry.getValue());
  }

  /** The values of the key, empty when there are none. */
  public @NotNull Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : values;
  }

  public @NotNull Collection<V> getModifiable(K key) {
    return myMap.computeIfAbsent(key, k -> myCollectionFactory.get());
  }

  public boolean containsKey(K key) { return myMap.containsKey(key); }

  public boolean containsScalarValue(V value) {
    for (Collection<V> values : myMap.values()) {
      if (values.contains(value)) return true;
    }
    return false;
  }

  public @NotNull Set<K> keySet() { return myMap.keySet(); }

  public @NotNull Collection<V> values() {
    List<V> result = new ArrayList<>();
    for (Collection<V> values : myMap.values()) result.addAll(values);
    return result;
  }

  public @NotNull Set<Map.Entry<K, Collection<V>>> entrySet() { return myMap.entrySet(); }

  public @Nullable Collection<V> remove(K key) { return myMap.remove(key); }

  public boolean remove(K key, V value) {
    Collection<V> values = myMap.get(key);
    if (values == null || !values.remove(value)) return false;
    if (values.isEmpty()) myMap.remove(key);
    return true;
  }

  public boolean isEmpty() {
    for (Collection<V> values : myMap.values()) {
      if (!values.isEmpty()) return false;
    }
    return true;
  }

  /** The number of keys. */
  public int size() { return myMap.size(); }

  public void clear() { myMap.clear(); }

  @Override
  public boolean equals(Object o) { return o instanceof MultiMap && myMap.equals(((MultiMap<?, ?>)o).myMap); }

  @Override
  public int hashCode() { return myMap.hashCode(); }

  @Override
  public String toString() { return myMap.toString(); }
}
