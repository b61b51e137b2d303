// Stand-in for the IDE platform's UserDataHolderBase: a concurrent map of user data.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolderEx {
  private final ConcurrentHashMap<Key<?>, Object> myUserData = new ConcurrentHashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public <T> @Nullable T getUserData(@NotNull Key<T> key) { return (T)myUserData.get(key); }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> @NotNull T putUserDataIfAbsent(@NotNull Key<T> key, @NotNull T value) {
    return (T)myUserData.computeIfAbsent(key, k -> value);
  }

  @Override
  public <T> boolean replace(@NotNull Key<T> key, @Nullable T oldValue, @Nullable T newValue) {
    if (oldValue == null) return newValue == null || myUserData.putIfAbsent(key, newValue) == null;
    if (newValue == null) return myUserData.remove(key, oldValue);
    return myUserData.replace(key, oldValue, newValue);
  }

  /**
   * Shares the plain user-data map here; the platform keeps copyable data separate.
   */
  public <T> T getCopyableUserData(@NotNull Key<T> key) { return getUserData(key); }

  public <T> void putCopyableUserData(@NotNull Key<T> key, T value) { putUserData(key, value); }
}
