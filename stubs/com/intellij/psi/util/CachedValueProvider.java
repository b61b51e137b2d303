// Stand-in for the IDE platform's CachedValueProvider: computes a value with what it depends on.
package com.intellij.psi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

@FunctionalInterface
public interface CachedValueProvider<T> {
  @Nullable Result<T> compute();

  final class Result<T> {
    private final T myValue;
    private final Object[] myDependencyItems;

    public Result(@Nullable T value, Object @NotNull ... dependencies) {
      myValue = value;
      myDependencyItems = dependencies;
    }

    public T getValue() { return myValue; }

    public Object @NotNull [] getDependencyItems() { return myDependencyItems; }

    public static <T> @NotNull Result<T> create(@Nullable T value, Object @NotNull ... dependencies) {
      return new Result<>(value, dependencies);
    }

    public static <T> @NotNull Result<T> createSingleDependency(@Nullable T value, @NotNull Object dependency) {
      return new Result<>(value, dependency);
    }

    public static <T> @NotNull Result<T> create(@Nullable T value, @NotNull Collection<?> dependencies) {
      return new Result<>(value, dependencies.toArray());
    }
  }
}
