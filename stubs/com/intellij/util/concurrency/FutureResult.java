// Stand-in for com.intellij.util.concurrency.FutureResult: a future that is completed by set() or setException().
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureResult<T> implements Future<T> {
  private final CompletableFuture<T> myFuture = new CompletableFuture<>();

  public void set(@Nullable T result) { myFuture.complete(result); }

  public void setException(@NotNull Throwable e) { myFuture.completeExceptionally(e); }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) { return myFuture.cancel(mayInterruptIfRunning); }

  @Override
  public boolean isCancelled() { return myFuture.isCancelled(); }

  @Override
  public boolean isDone() { return myFuture.isDone(); }

  @Override
  public T get() throws InterruptedException, ExecutionException { return myFuture.get(); }

  @Override
  public T get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return myFuture.get(timeout, unit);
  }
}
