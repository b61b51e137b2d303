// Stand-in for the IDE platform's JobScheduler: the shared scheduler for delayed work.
package com.intellij.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class JobScheduler {
  private static final ScheduledExecutorService ourScheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread thread = new Thread(runnable, "JobScheduler");
    thread.setDaemon(true);
    return thread;
  });

  private JobScheduler() { }

  public static @NotNull ScheduledExecutorService getScheduler() { return ourScheduler; }
}
