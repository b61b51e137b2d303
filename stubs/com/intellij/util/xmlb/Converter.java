// Stand-in for the IDE platform's XML binding Converter: turns a property value to and from its stored text.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Converter<T> {
  public abstract @Nullable T fromString(@NotNull String value);

  public abstract @Nullable String toString(@NotNull T value);
}
