// Stand-in for the IDE platform's Query: a search whose results are produced on demand.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

@FunctionalInterface
public interface Query<Result> extends Iterable<Result> {
  /** Gives each result to the processor until it returns false; false when stopped. */
  boolean forEach(@NotNull Processor<? super Result> consumer);

  default void forEach(@NotNull Consumer<? super Result> consumer) {
    forEach((Processor<Result>)result -> {
      consumer.accept(result);
      return true;
    });
  }

  default @NotNull Collection<Result> findAll() {
    List<Result> result = new ArrayList<>();
    forEach((Processor<Result>)r -> {
      result.add(r);
      return true;
    });
    return result;
  }

  default @Nullable Result findFirst() {
    List<Result> result = new ArrayList<>(1);
    forEach((Processor<Result>)r -> {
      result.add(r);
      return false;
    });
    return result.isEmpty() ? null : result.get(0);
  }

  default @NotNull Query<Result> filtering(@NotNull com.intellij.openapi.util.Condition<? super Result> condition) {
    return processor -> forEach((Processor<Result>)r -> !condition.value(r) || processor.process(r));
  }

  default boolean anyMatch(@NotNull java.util.function.Predicate<? super Result> predicate) {
    return !forEach((Processor<Result>)r -> !predicate.test(r));
  }

  @Override
  default @NotNull java.util.Iterator<Result> iterator() {
    return findAll().iterator();
  }
}
