// Stand-in for the IDE platform's ReadAction: runs a computation under the read lock (the stand-in platform has no lock to take).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class ReadAction {
  private ReadAction() {
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  public static <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E {
    action.run();
  }

  public static @org.jetbrains.annotations.NotNull NonBlockingReadAction<Void> nonBlocking(@org.jetbrains.annotations.NotNull Runnable task) {
    return new NonBlockingReadAction<>(() -> {
      task.run();
      return null;
    });
  }

  public static <T> @org.jetbrains.annotations.NotNull NonBlockingReadAction<T> nonBlocking(@org.jetbrains.annotations.NotNull java.util.concurrent.Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task);
  }
}
