// Stand-in for com.intellij.util.Processors: processor adapters.
package com.intellij.util;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.function.Function;

public final class Processors {
  private Processors() { }

  /** Feeds the processor with the mapped values. */
  public static @NotNull <A, B> Processor<A> map(@NotNull Processor<? super B> processor, @NotNull Function<? super A, ? extends B> map) {
    return a -> processor.process(map.apply(a));
  }

  /** Feeds the processor only with the values the filter accepts; the others are skipped. */
  public static @NotNull <T> Processor<T> filter(@NotNull Processor<? super T> processor, @NotNull Condition<? super T> filter) {
    return t -> !filter.value(t) || processor.process(t);
  }

  public static @NotNull <T> Processor<T> cancelableCollectProcessor(@NotNull Collection<T> collection) {
    return t -> {
      com.intellij.openapi.progress.ProgressManager.checkCanceled();
      collection.add(t);
      return true;
    };
  }
}
