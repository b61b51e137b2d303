// Stand-in for the IDE platform's ContainerUtil: collection helpers.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.*;
import java.util.function.Function;

public final class ContainerUtil {
  private ContainerUtil() { }

  @SafeVarargs
  public static <T> @NotNull java.util.LinkedHashSet<T> newLinkedHashSet(T @NotNull ... elements) {
    return new java.util.LinkedHashSet<>(Arrays.asList(elements));
  }

  @SafeVarargs
  public static <T> @NotNull HashSet<T> newHashSet(T @NotNull ... elements) {
    return new HashSet<>(Arrays.asList(elements));
  }

  @SuppressWarnings("unchecked")
  public static <T, V> V @NotNull [] map2Array(@NotNull java.util.Collection<? extends T> collection, @NotNull Class<V> aClass, @NotNull Function<? super T, ? extends V> mapper) {
    V[] result = (V[])java.lang.reflect.Array.newInstance(aClass, collection.size());
    int i = 0;
    for (T t : collection) result[i++] = mapper.apply(t);
    return result;
  }

  public static <T, V> V @NotNull [] map2Array(@NotNull java.util.Collection<? extends T> collection, V @NotNull [] to, @NotNull Function<? super T, ? extends V> mapper) {
    // the given array is filled when it is large enough, as Collection.toArray does
    V[] result = to.length >= collection.size() ? to : Arrays.copyOf(to, collection.size());
    int i = 0;
    for (T t : collection) result[i++] = mapper.apply(t);
    return result;
  }

  public static <T, V> @NotNull List<V> map(@NotNull Iterable<? extends T> iterable, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.add(mapping.apply(t));
    return result;
  }

  public static <T, V> @NotNull List<V> map(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapping) {
    return map(Arrays.asList(array), mapping);
  }

  @SafeVarargs
  public static <T> @NotNull Set<T> set(T @NotNull ... items) {
    return new HashSet<>(Arrays.asList(items));
  }

  public static <T> void sort(@NotNull List<T> list, @NotNull Comparator<? super T> comparator) { list.sort(comparator); }

  /** The items the condition accepts, in order. */
  public static <T> @NotNull List<T> filter(@NotNull Collection<? extends T> collection, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) if (condition.value(t)) result.add(t);
    return result;
  }

  public static <T> @NotNull List<T> notNullize(@org.jetbrains.annotations.Nullable List<T> list) { return list == null ? new ArrayList<>() : list; }

  public static <T, V> @NotNull List<V> mapNotNull(@NotNull Iterable<? extends T> iterable, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) {
      V v = mapping.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T, V> @NotNull Set<V> map2Set(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T t : array) result.add(mapping.apply(t));
    return result;
  }

  public static <T> @org.jetbrains.annotations.Nullable T find(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : array) if (condition.value(t)) return t;
    return null;
  }

  /** A new map with the entries of both; the second map's value wins for a key in both. */
  public static <K, V> @NotNull Map<K, V> union(@NotNull Map<? extends K, ? extends V> map, @NotNull Map<? extends K, ? extends V> map2) {
    Map<K, V> result = new HashMap<>(map);
    result.putAll(map2);
    return result;
  }

  /** The keys whose values differ between the maps (missing counts as null), with the pair (value in map1, value in map2). */
  public static <K, V> @NotNull Map<K, com.intellij.openapi.util.Couple<V>> diff(@NotNull Map<? extends K, ? extends V> map1, @NotNull Map<? extends K, ? extends V> map2) {
    Set<K> keys = new HashSet<>(map1.keySet());
    keys.addAll(map2.keySet());
    Map<K, com.intellij.openapi.util.Couple<V>> result = new HashMap<>();
    for (K key : keys) {
      V v1 = map1.get(key);
      V v2 = map2.get(key);
      if (!Objects.equals(v1, v2)) result.put(key, com.intellij.openapi.util.Couple.of(v1, v2));
    }
    return result;
  }

  public static <T> @NotNull ArrayList<T> newArrayList(@NotNull Iterable<? extends T> iterable) {
    ArrayList<T> result = new ArrayList<>();
    for (T t : iterable) result.add(t);
    return result;
  }

  @SafeVarargs
  public static <T> @NotNull ArrayList<T> newArrayList(T @NotNull ... elements) {
    return new ArrayList<>(Arrays.asList(elements));
  }

  public static <T> @NotNull List<T> emptyList() { return Collections.emptyList(); }

  public static <T> @org.jetbrains.annotations.Nullable T getFirstItem(@org.jetbrains.annotations.Nullable Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T> T getFirstItem(@org.jetbrains.annotations.Nullable Collection<? extends T> items, T defaultResult) {
    return items == null || items.isEmpty() ? defaultResult : items.iterator().next();
  }
  public static <T> @org.jetbrains.annotations.Nullable T getLastItem(@org.jetbrains.annotations.Nullable List<? extends T> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }
  /** The only item of the collection, or null when it has none or several. */
  public static <T> @org.jetbrains.annotations.Nullable T getOnlyItem(@org.jetbrains.annotations.Nullable Collection<? extends T> items) {
    return items != null && items.size() == 1 ? items.iterator().next() : null;
  }
  public static <T> boolean exists(@NotNull Iterable<? extends T> iterable, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : iterable) if (condition.value(t)) return true;
    return false;
  }

  public static <T> boolean exists(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : array) if (condition.value(t)) return true;
    return false;
  }
  public static <T> boolean all(@NotNull Iterable<? extends T> iterable, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : iterable) if (!condition.value(t)) return false;
    return true;
  }

  public static <T> boolean all(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : array) if (!condition.value(t)) return false;
    return true;
  }
  public static <T> boolean and(@NotNull Iterable<? extends T> iterable, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    return all(iterable, condition);
  }

  public static <T> boolean and(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    return all(array, condition);
  }
  public static <T> boolean or(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : array) {
      if (condition.value(t)) return true;
    }
    return false;
  }

  public static <T> boolean or(@NotNull Iterable<? extends T> iterable, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    return exists(iterable, condition);
  }
  public static <T> void addIfNotNull(@NotNull Collection<? super T> result, @org.jetbrains.annotations.Nullable T element) {
    if (element != null) result.add(element);
  }
  public static <T> @org.jetbrains.annotations.Nullable T find(@NotNull Iterable<? extends T> iterable, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : iterable) if (condition.value(t)) return t;
    return null;
  }
  public static <T> int indexOf(@NotNull List<? extends T> list, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (int i = 0; i < list.size(); i++) if (condition.value(list.get(i))) return i;
    return -1;
  }
  public static <T> boolean intersects(@NotNull Collection<? extends T> collection1, @NotNull Collection<? extends T> collection2) {
    for (T t : collection1) if (collection2.contains(t)) return true;
    return false;
  }
  public static <T> @NotNull Collection<T> subtract(@NotNull Collection<? extends T> from, @NotNull Collection<? extends T> what) {
    List<T> result = new ArrayList<>(from);
    result.removeAll(what);
    return result;
  }
  public static <T> @NotNull List<T> sorted(@NotNull Collection<? extends T> list, @NotNull Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(list);
    result.sort(comparator);
    return result;
  }
  public static <T> @NotNull List<T> flatten(@NotNull Iterable<? extends Collection<? extends T>> collections) {
    List<T> result = new ArrayList<>();
    for (Collection<? extends T> collection : collections) result.addAll(collection);
    return result;
  }
  @SafeVarargs
  public static <T> @NotNull List<T> prepend(@NotNull List<? extends T> list, T @NotNull ... values) {
    List<T> result = new ArrayList<>(Arrays.asList(values));
    result.addAll(list);
    return result;
  }
  @SafeVarargs
  public static <T> @NotNull List<T> immutableList(T @NotNull ... elements) {
    return Collections.unmodifiableList(Arrays.asList(elements));
  }
  public static <T> @NotNull Set<T> union(@NotNull Collection<? extends T> set, @NotNull Collection<? extends T> set2) {
    Set<T> result = new LinkedHashSet<>(set);
    result.addAll(set2);
    return result;
  }
  public static <T, V> @NotNull Set<V> map2Set(@NotNull Collection<? extends T> collection, @NotNull Function<? super T, ? extends V> mapping) {
    Set<V> result = new LinkedHashSet<>();
    for (T t : collection) result.add(mapping.apply(t));
    return result;
  }
  public static <T> @NotNull List<T> filter(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : array) if (condition.value(t)) result.add(t);
    return result;
  }
  public static <T, V> @NotNull List<V> mapNotNull(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : array) {
      V v = mapping.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T> @org.jetbrains.annotations.NotNull Collection<T> addAll(@org.jetbrains.annotations.NotNull Collection<T> collection, @org.jetbrains.annotations.NotNull java.util.Enumeration<? extends T> elements) {
    while (elements.hasMoreElements()) collection.add(elements.nextElement());
    return collection;
  }

  @SafeVarargs
  public static <T> @org.jetbrains.annotations.NotNull Collection<T> addAll(@org.jetbrains.annotations.NotNull Collection<T> collection, T @org.jetbrains.annotations.NotNull ... elements) {
    // This stub skips null elements; the platform's addAll adds every element, nulls included.
    for (T element : elements) if (element != null) collection.add(element);
    return collection;
  }

  @SafeVarargs
  public static <T> @org.jetbrains.annotations.NotNull List<T> append(@org.jetbrains.annotations.NotNull List<? extends T> list, T @org.jetbrains.annotations.NotNull ... values) {
    List<T> result = new ArrayList<>(list);
    result.addAll(Arrays.asList(values));
    return result;
  }

  public static <T> @org.jetbrains.annotations.NotNull List<T> concat(@org.jetbrains.annotations.NotNull List<? extends T> list1, @org.jetbrains.annotations.NotNull List<? extends T> list2) {
    List<T> result = new ArrayList<>(list1);
    result.addAll(list2);
    return result;
  }

  public static <T> int count(@org.jetbrains.annotations.NotNull Iterable<? extends T> iterable, @org.jetbrains.annotations.NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    int count = 0;
    for (T t : iterable) if (condition.value(t)) count++;
    return count;
  }

  public static <T> @org.jetbrains.annotations.NotNull List<T> createLockFreeCopyOnWriteList() { return new java.util.concurrent.CopyOnWriteArrayList<>(); }

  public static <T> @org.jetbrains.annotations.NotNull List<T> createMaybeSingletonList(@org.jetbrains.annotations.Nullable T element) { return element == null ? Collections.emptyList() : Collections.singletonList(element); }

  public static <T> @org.jetbrains.annotations.NotNull Set<T> createMaybeSingletonSet(@org.jetbrains.annotations.Nullable T element) { return element == null ? Collections.emptySet() : Collections.singleton(element); }

  /**
   * This stub holds only keys weakly, since WeakHashMap keeps its values strongly reachable; the
   * platform map lets values be collected too.
   */
  public static <K, V> @org.jetbrains.annotations.NotNull Map<K, V> createWeakKeyWeakValueMap() { return Collections.synchronizedMap(new WeakHashMap<>()); }

  public static <T, V> @org.jetbrains.annotations.NotNull List<V> flatMap(@org.jetbrains.annotations.NotNull Iterable<? extends T> iterable, @org.jetbrains.annotations.NotNull Function<? super T, ? extends List<? extends V>> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.addAll(mapping.apply(t));
    return result;
  }

  public static <T> @org.jetbrains.annotations.NotNull List<T> immutableSingletonList(T element) { return Collections.singletonList(element); }

  public static <T, K, V> @org.jetbrains.annotations.NotNull Map<K, V> map2Map(@org.jetbrains.annotations.NotNull Collection<? extends T> collection, @org.jetbrains.annotations.NotNull Function<? super T, ? extends com.intellij.openapi.util.Pair<? extends K, ? extends V>> mapper) {
    Map<K, V> result = new LinkedHashMap<>();
    for (T t : collection) {
      com.intellij.openapi.util.Pair<? extends K, ? extends V> pair = mapper.apply(t);
      result.put(pair.getFirst(), pair.getSecond());
    }
    return result;
  }

  public static <T> @org.jetbrains.annotations.NotNull Set<T> newConcurrentSet() { return java.util.concurrent.ConcurrentHashMap.newKeySet(); }

  public static <T> boolean process(@org.jetbrains.annotations.NotNull Iterable<? extends T> iterable, @org.jetbrains.annotations.NotNull com.intellij.util.Processor<? super T> processor) {
    for (T t : iterable) if (!processor.process(t)) return false;
    return true;
  }

  public static <K, V> void putIfNotNull(K key, @org.jetbrains.annotations.Nullable V value, @org.jetbrains.annotations.NotNull Map<? super K, ? super V> result) { if (value != null) result.put(key, value); }

  public static <T> T @org.jetbrains.annotations.NotNull [] toArray(@org.jetbrains.annotations.NotNull Collection<? extends T> collection, @org.jetbrains.annotations.NotNull com.intellij.util.ArrayFactory<? extends T> factory) {
    T[] array = factory.create(collection.size());
    return collection.toArray(array);
  }

  /** Pairs the items of the two collections by position, as far as the shorter one goes. */
  public static <A, B> @org.jetbrains.annotations.NotNull List<com.intellij.openapi.util.Pair<A, B>> zip(@org.jetbrains.annotations.NotNull Iterable<? extends A> iterable1, @org.jetbrains.annotations.NotNull Iterable<? extends B> iterable2) {
    List<com.intellij.openapi.util.Pair<A, B>> result = new ArrayList<>();
    Iterator<? extends A> i1 = iterable1.iterator();
    Iterator<? extends B> i2 = iterable2.iterator();
    while (i1.hasNext() && i2.hasNext()) result.add(com.intellij.openapi.util.Pair.create(i1.next(), i2.next()));
    return result;
  }

  public static <T> @NotNull List<T> createConcurrentList(@NotNull Collection<? extends T> collection) {
    return new java.util.concurrent.CopyOnWriteArrayList<>(collection);
  }

  public static <T> @NotNull List<T> reverse(@NotNull List<? extends T> list) {
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }

  public static <T> @NotNull List<T> newUnmodifiableList(@NotNull List<? extends T> list) { return Collections.unmodifiableList(new ArrayList<>(list)); }

  public static <T> int lastIndexOf(@NotNull List<? extends T> list, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (int i = list.size() - 1; i >= 0; i--) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  public static <T> T iterateAndGetLastItem(@NotNull Iterable<? extends T> items) {
    T last = null;
    for (T item : items) last = item;
    return last;
  }

  public static boolean isEmpty(@org.jetbrains.annotations.Nullable Collection<?> collection) { return collection == null || collection.isEmpty(); }

  public static boolean isEmpty(@org.jetbrains.annotations.Nullable Map<?, ?> map) { return map == null || map.isEmpty(); }

  @SafeVarargs
  public static <T> @NotNull Set<T> immutableSet(T @NotNull ... items) { return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(items))); }

  public static <T> @NotNull List<T> getFirstItems(@NotNull List<T> items, int maxItems) { return items.subList(0, Math.min(maxItems, items.size())); }

  public static <T> @NotNull List<T> filterIsInstance(@NotNull Collection<?> collection, @NotNull Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    for (Object item : collection) {
      if (aClass.isInstance(item)) result.add(aClass.cast(item));
    }
    return result;
  }

  /** The items of the first collection that the second has too, in the first one's order. */
  public static <T> @NotNull Collection<T> intersection(@NotNull Collection<? extends T> collection1, @NotNull Collection<? extends T> collection2) {
    List<T> result = new ArrayList<>();
    for (T item : collection1) {
      if (collection2.contains(item)) result.add(item);
    }
    return result;
  }

  public static <T> void swapElements(@NotNull List<T> list, int index1, int index2) { Collections.swap(list, index1, index2); }

  /** The items from the index on. */
  public static <T> @NotNull List<T> subList(@NotNull List<T> list, int from) { return list.subList(Math.min(from, list.size()), list.size()); }

  @SafeVarargs
  public static <T> @NotNull LinkedList<T> newLinkedList(T @NotNull ... elements) { return new LinkedList<>(Arrays.asList(elements)); }

  /** The map's value for the key, made by the factory and put in first when absent. */
  public static <K, V> V getOrCreate(@NotNull Map<K, V> map, K key, @NotNull com.intellij.openapi.util.Factory<? extends V> factory) {
    V value = map.get(key);
    if (value == null) {
      value = factory.create();
      map.put(key, value);
    }
    return value;
  }

  /** Removes each of the items from the collection; true if any was there. */
  @SafeVarargs
  public static <T> boolean removeAll(@NotNull Collection<T> collection, T @NotNull ... elements) {
    boolean modified = false;
    for (T element : elements) modified |= collection.remove(element);
    return modified;
  }

  /** Builds an unmodifiable map in the order the entries are put. */
  public static final class ImmutableMapBuilder<K, V> {
    private final Map<K, V> myMap = new LinkedHashMap<>();

    public @NotNull ImmutableMapBuilder<K, V> put(K key, V value) {
      myMap.put(key, value);
      return this;
    }

    public @NotNull Map<K, V> build() { return Collections.unmodifiableMap(myMap); }
  }

  /** Adds the item to the list until the parent is disposed. */
  public static <T> void add(@NotNull T element, @NotNull Collection<? super T> result, @NotNull com.intellij.openapi.Disposable parentDisposable) {
    result.add(element);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> result.remove(element));
  }

  /** Sorts the list in the natural order of its items. */
  public static <T extends Comparable<? super T>> void sort(@NotNull List<T> list) { Collections.sort(list); }

  /** The items of the array mapped, in order. */
  public static <T, V> @NotNull List<V> map2List(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapper) {
    List<V> result = new ArrayList<>(array.length);
    for (T t : array) result.add(mapper.apply(t));
    return result;
  }
}
