// Stand-in for the IDE platform's UserDataHolderEx.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UserDataHolderEx extends UserDataHolder {
  <T> @NotNull T putUserDataIfAbsent(@NotNull Key<T> key, @NotNull T value);

  <T> boolean replace(@NotNull Key<T> key, @Nullable T oldValue, @Nullable T newValue);
}
