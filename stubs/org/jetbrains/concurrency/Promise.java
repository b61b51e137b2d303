// Stand-in for the IDE platform's Promise: a result that arrives later, with success and error callbacks.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

public interface Promise<T> {
  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  /** A promise of the handler's result once this one succeeds; a failure (or the handler's) passes on. */
  default <R> Promise<R> then(com.intellij.util.Function<? super T, ? extends R> handler) {
    AsyncPromise<R> result = new AsyncPromise<>();
    onSuccess(value -> {
      try { result.setResult(handler.fun(value)); }
      catch (Throwable e) { result.setError(e); }
    });
    onError(result::setError);
    return result;
  }

  /** Like then, where the handler itself returns a promise that settles the result. */
  default <R> Promise<R> thenAsync(com.intellij.util.Function<? super T, ? extends Promise<R>> handler) {
    AsyncPromise<R> result = new AsyncPromise<>();
    onSuccess(value -> {
      try { handler.fun(value).onSuccess(result::setResult).onError(result::setError); }
      catch (Throwable e) { result.setError(e); }
    });
    onError(result::setError);
    return result;
  }

  /** Waits for the result within the time; a failure becomes an ExecutionException, no result in time a TimeoutException. */
  default T blockingGet(int timeout, java.util.concurrent.TimeUnit unit)
    throws java.util.concurrent.TimeoutException, java.util.concurrent.ExecutionException {
    java.util.concurrent.CompletableFuture<T> future = new java.util.concurrent.CompletableFuture<>();
    onSuccess(future::complete);
    onError(future::completeExceptionally);
    try {
      return timeout <= 0 && future.isDone() ? future.get() : future.get(timeout, unit);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new java.util.concurrent.ExecutionException(e);
    }
  }

  /** Calls the handler once settled: with the value on success, with null on failure. */
  default Promise<T> onProcessed(Consumer<? super T> handler) {
    onSuccess(handler);
    onError(e -> handler.accept(null));
    return this;
  }
}
