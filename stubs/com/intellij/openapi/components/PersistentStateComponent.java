// Stand-in for the IDE platform's PersistentStateComponent: a service whose state object can be taken and restored.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PersistentStateComponent<T> {
  @Nullable T getState();

  void loadState(@NotNull T state);
}
