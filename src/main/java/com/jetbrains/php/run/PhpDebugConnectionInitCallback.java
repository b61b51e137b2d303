/*
 * Lets the starting thread wait for a debug connection to report that it has finished
 * initializing, then reports any error through the run framework. onInit stores the error and
 * releases the semaphore, and waitForInitialization blocks on that semaphore for at most TIMEOUT
 * milliseconds.
 */
package com.jetbrains.php.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.concurrency.Semaphore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.util.connection.PhpProgressAwareInitCallback;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDebugConnectionInitCallback extends PhpProgressAwareInitCallback {
  private static final Logger LOG = Logger.getInstance(PhpDebugConnectionInitCallback.class);
  /**
   * Wait limit in milliseconds, 30 seconds.
   */
  private static final int TIMEOUT = 30000;

  /**
   * Starts with one permit taken, so waitFor blocks until onInit calls up.
   */
  private final Semaphore mySemaphore = new Semaphore(1);
  private @Nls String myError = null;

  public PhpDebugConnectionInitCallback() {
    super(true);
  }

  public @Nls void waitForInitialization(@NotNull Project project, @NotNull ExecutionEnvironment env) {
    try {
      if (LOG.isTraceEnabled()) {
        LOG.trace("Initializing debug connection");
      }
      // The boolean result is not checked, so after a timeout without onInit, myError is still
      // null and nothing is reported.
      mySemaphore.waitFor(TIMEOUT);
      if (LOG.isTraceEnabled()) {
        LOG.trace("Initialized debug connection: " + StringUtil.notNullize(myError, "Succeed"));
      }

      // A null or empty error counts as success.
      if (StringUtil.isNotEmpty(myError)) {
        ProgramRunnerUtil.handleExecutionError(project, env, new ExecutionException(myError), env.getRunProfile());
      }
    }
    catch (ProcessCanceledException e) {
      // On cancellation, a fixed bundle message about cloud id registration is reported instead of
      // myError.
      String error = PhpBundle.message("xdebug.cloud.cannot.register.cloud.id");
      ProgramRunnerUtil.handleExecutionError(project, env, new ExecutionException(error), env.getRunProfile());
    }
  }

  @Override
  public void onInit(@Nullable @Nls String error) {
    // The error is stored before the semaphore is released, so the waiting thread reads it after
    // it wakes.
    myError = error;
    mySemaphore.up();
  }
}
