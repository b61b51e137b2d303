// Stand-in for the IDE platform's NonUrgentExecutor: runs background tasks of low priority on a shared pool.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Executor;

public final class NonUrgentExecutor implements Executor {
  private static final NonUrgentExecutor INSTANCE = new NonUrgentExecutor();

  private NonUrgentExecutor() {
  }

  public static @NotNull Executor getInstance() { return INSTANCE; }

  @Override
  public void execute(@NotNull Runnable command) { AppExecutorUtil.getAppExecutorService().execute(command); }
}
