// Stand-in for the IDE platform's EmptyConsumer: a consumer that ignores what it gets.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class EmptyConsumer<T> implements Consumer<T> {
  private static final EmptyConsumer<Object> INSTANCE = new EmptyConsumer<>();

  private EmptyConsumer() {
  }

  @SuppressWarnings("unchecked")
  public static <T> @NotNull Consumer<T> getInstance() { return (Consumer<T>)INSTANCE; }

  @Override
  public void consume(T t) {
  }
}
