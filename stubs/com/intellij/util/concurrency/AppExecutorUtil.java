// Stand-in for the IDE platform's AppExecutorUtil: the application's shared thread pools.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class AppExecutorUtil {
  private static final ThreadFactory DAEMONS = r -> {
    Thread thread = new Thread(r, "ApplicationPool");
    thread.setDaemon(true);
    return thread;
  };
  private static final ExecutorService APP_EXECUTOR = Executors.newCachedThreadPool(DAEMONS);
  private static final ScheduledExecutorService SCHEDULED = Executors.newScheduledThreadPool(1, DAEMONS);

  private AppExecutorUtil() {
  }

  public static @NotNull ExecutorService getAppExecutorService() { return APP_EXECUTOR; }

  public static @NotNull ScheduledExecutorService getAppScheduledExecutorService() { return SCHEDULED; }

  /** A pool that runs at most {@code maxThreads} tasks at a time. */
  public static @NotNull ExecutorService createBoundedApplicationPoolExecutor(@NotNull String name, int maxThreads) {
    return Executors.newFixedThreadPool(maxThreads, r -> {
      Thread thread = new Thread(r, name);
      thread.setDaemon(true);
      return thread;
    });
  }
}
