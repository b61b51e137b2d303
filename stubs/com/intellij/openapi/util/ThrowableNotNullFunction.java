// Stand-in for the IDE platform's ThrowableNotNullFunction.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ThrowableNotNullFunction<T, R, E extends Throwable> {
  @NotNull R fun(@NotNull T t) throws E;
}
