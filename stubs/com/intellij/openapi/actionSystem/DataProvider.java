// Stand-in for the IDE platform's DataProvider: answers data ids with values.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface DataProvider {
  @Nullable Object getData(@NotNull String dataId);
}
