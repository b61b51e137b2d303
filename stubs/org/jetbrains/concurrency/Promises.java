// Stand-in for the platform's Promises: makes promises that are already settled, run a task, or follow an ActionCallback.
package org.jetbrains.concurrency;

import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public final class Promises {
  private Promises() {
  }

  public static <T> @NotNull Promise<T> resolvedPromise(T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }

  public static <T> @NotNull Promise<T> rejectedPromise(@NotNull Throwable error) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setError(error);
    return promise;
  }

  /** A promise resolved with null. */
  public static <T> @NotNull Promise<T> resolvedPromise() { return resolvedPromise(null); }

  /** A promise rejected as cancelled. */
  public static <T> @NotNull Promise<T> cancelledPromise() {
    return rejectedPromise(new java.util.concurrent.CancellationException("cancelled"));
  }

  /** Runs the task on a pooled thread; the promise gets its result or its failure. */
  public static <T> @NotNull Promise<T> runAsync(@NotNull Supplier<? extends T> task) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    com.intellij.util.concurrency.AppExecutorUtil.getAppExecutorService().execute(() -> {
      try {
        promise.setResult(task.get());
      }
      catch (Throwable t) {
        promise.setError(t);
      }
    });
    return promise;
  }

  /** A promise settled when the callback is done (with null) or rejected (with its error). */
  public static @NotNull Promise<Object> toPromise(@NotNull ActionCallback callback) {
    AsyncPromise<Object> promise = new AsyncPromise<>();
    callback.doWhenDone(() -> promise.setResult(null));
    callback.doWhenRejected(error -> promise.setError(new RuntimeException(error == null ? "rejected" : error)));
    return promise;
  }
}
