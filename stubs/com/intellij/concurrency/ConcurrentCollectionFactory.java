// Stand-in for the IDE platform's ConcurrentCollectionFactory: thread-safe maps and sets keyed by identity.
package com.intellij.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {
  }

  /**
   * Iterating this map needs a lock on it, unlike the platform's concurrent map.
   */
  public static <K, V> @NotNull Map<K, V> createConcurrentIdentityMap() { return Collections.synchronizedMap(new IdentityHashMap<>()); }

  public static <T> @NotNull Set<T> createConcurrentIdentitySet() { return Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>())); }
}
