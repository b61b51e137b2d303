// Stand-in for the IDE platform's BundleAccessor: the message bundle a remote SDK form takes its texts from.
package com.intellij.remote.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BundleAccessor {
  @NotNull String message(@NotNull String key, Object... params);

  @Nullable String messageOrNull(@NotNull String key, Object... params);
}
