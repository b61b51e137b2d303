// Stand-in for the IDE platform's SerializationFilter: decides which properties are written.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface SerializationFilter {
  boolean accepts(@NotNull Accessor accessor, @NotNull Object bean);
}
