// Stand-in for the IDE platform's DataKey.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataKey<T> {
  private static final Map<String, DataKey<?>> KEYS = new ConcurrentHashMap<>();
  private final String myName;

  private DataKey(@NotNull String name) { myName = name; }

  @SuppressWarnings("unchecked")
  public static <T> @NotNull DataKey<T> create(@NotNull String name) { return (DataKey<T>)KEYS.computeIfAbsent(name, DataKey::new); }

  public @NotNull String getName() { return myName; }

  public @Nullable T getData(@NotNull DataContext dataContext) { return dataContext.getData(this); }

  public boolean is(@NotNull String dataId) { return myName.equals(dataId); }

  @Override
  public String toString() { return myName; }
}
