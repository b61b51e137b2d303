// Stand-in for the IDE platform's ID: the name of a file-based index.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ID<K, V> {
  private static final Map<String, ID<?, ?>> ourIds = new ConcurrentHashMap<>();

  private final String myName;

  protected ID(@NonNls @NotNull String name) {
    myName = name;
    ourIds.putIfAbsent(name, this);
  }

  @SuppressWarnings("unchecked")
  public static @NotNull <K, V> ID<K, V> create(@NonNls @NotNull String name) {
    ID<?, ?> existing = ourIds.get(name);
    return existing != null ? (ID<K, V>)existing : new ID<>(name);
  }

  @SuppressWarnings("unchecked")
  public static @Nullable <K, V> ID<K, V> findByName(@NotNull String name) { return (ID<K, V>)ourIds.get(name); }

  public @NotNull String getName() { return myName; }

  @Override
  public String toString() { return myName; }
}
