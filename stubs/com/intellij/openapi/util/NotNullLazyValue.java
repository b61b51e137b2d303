// Stand-in for the IDE platform's NotNullLazyValue: a value computed once, on first use.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> {
  private volatile T myValue;

  protected abstract @NotNull T compute();

  public @NotNull T getValue() {
    T value = myValue;
    if (value == null) {
      synchronized (this) {
        if (myValue == null) myValue = compute();
        value = myValue;
      }
    }
    return value;
  }

  public boolean isComputed() { return myValue != null; }

  public static <T> @NotNull NotNullLazyValue<T> lazy(@NotNull Supplier<? extends T> supplier) {
    return new NotNullLazyValue<>() {
      @Override
      protected @NotNull T compute() { return supplier.get(); }
    };
  }

  public static <T> @NotNull NotNullLazyValue<T> createValue(@NotNull Supplier<? extends T> supplier) { return lazy(supplier); }

  public static <T> @NotNull NotNullLazyValue<T> atomicLazy(@NotNull Supplier<? extends T> supplier) { return lazy(supplier); }
}
