// Stand-in for the IDE platform's TargetValue: a value as seen locally and as seen on the run target (both may come later).
package com.intellij.execution.target.value;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public final class TargetValue<T> {
  private final Promise<T> myLocalValue;
  private final Promise<T> myTargetValue;

  private TargetValue(@NotNull Promise<T> localValue, @NotNull Promise<T> targetValue) {
    myLocalValue = localValue;
    myTargetValue = targetValue;
  }

  public static <T> @NotNull TargetValue<T> create(T localValue, @NotNull Promise<T> targetValue) {
    return new TargetValue<>(Promises.resolvedPromise(localValue), targetValue);
  }

  /** The same value locally and on the target. */
  public static <T> @NotNull TargetValue<T> fixed(T value) {
    return new TargetValue<>(Promises.resolvedPromise(value), Promises.resolvedPromise(value));
  }

  public static <T, R> @NotNull TargetValue<R> map(@NotNull TargetValue<T> value, @NotNull Function<? super T, ? extends R> mapper) {
    return new TargetValue<>(value.myLocalValue.then(mapper), value.myTargetValue.then(mapper));
  }

  public @NotNull Promise<T> getLocalValue() { return myLocalValue; }

  public @NotNull Promise<T> getTargetValue() { return myTargetValue; }
}
