// Stand-in for the IDE platform's Interner: maps equal values to one shared instance.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

public abstract class Interner<T> {
  public static <T> @NotNull Interner<T> createWeakInterner() {
    return new WeakInterner<>();
  }

  public abstract @NotNull T intern(@NotNull T name);

  public abstract void clear();

  public abstract @NotNull Set<T> getValues();
}
