/*
 * Runs a connection setup runnable, either directly on the calling thread or as a cancellable
 * background task that the caller waits on up to a timeout. execute picks the mode from the
 * callback, and the runnable path records any failure message in myError. A semaphore links the
 * two threads: it is lowered before scheduling and raised when the runnable ends. Finally, execute
 * passes the error to the callback and returns whether none was recorded.
 */
package com.jetbrains.php.debug.connection;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.concurrency.Semaphore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.util.connection.PhpConnectionInitCallback;
import com.jetbrains.php.util.connection.PhpDebugConnectionException;
import com.jetbrains.php.util.connection.PhpProgressAwareInitCallback;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConnectionInitializationTask extends Task.Backgroundable {
  private static final Logger LOG = Logger.getInstance(PhpConnectionInitializationTask.class);
  @NotNull private final ThrowableRunnable<? extends PhpDebugConnectionException> myRunnable;
  @Nullable private final PhpConnectionInitCallback myCallback;
  @NotNull @Nls private final String myConnectionType;
  private final long myTimeoutMs;
  /**
   * Raised in the finally block, so a failing runnable still releases the waiter; after the wait,
   * isUp tells completion apart from timeout.
   */
  private final Semaphore myDone = new Semaphore();
  /**
   * A null or empty value means success. It is set from the exception message or the timeout
   * message, so an exception with an empty message still counts as success.
   */
  @Nls private String myError = null;

  public PhpConnectionInitializationTask(@NotNull ThrowableRunnable<? extends PhpDebugConnectionException> runnable,
                                         @Nullable PhpConnectionInitCallback callback, @NotNull @Nls String connectionType,
                                         long timeoutMs) {
    super(null, PhpBundle.message("xdebug.initializing.debugger.connection", connectionType), true, ALWAYS_BACKGROUND);
    myRunnable = runnable;
    myCallback = callback;
    myConnectionType = connectionType;
    myTimeoutMs = timeoutMs;
  }

  @Override
  public void run(@NotNull ProgressIndicator indicator) {
    executeInCurrentProcess();
  }

  private void executeInCurrentProcess() {
    try {
      if (LOG.isTraceEnabled()) {
        LOG.trace("Initializing incoming PHP debug sessions connection");
      }
      myRunnable.run();
      if (LOG.isTraceEnabled()) {
        LOG.trace("Initialized incoming PHP debug sessions connection");
      }
    }
    catch (PhpDebugConnectionException e) {
      myError = e.getMessage();
    }
    finally {
      myDone.up();
    }
  }

  private void executeWithProgressAndWait() {
    Ref<BackgroundableProcessIndicator> indicator = new Ref<>(null);
    // Lowered before the task is scheduled, so waitFor blocks until executeInCurrentProcess raises
    // it.
    myDone.down();
    // The indicator is created and the task started on the UI thread, so the indicator can still
    // be null when the wait below ends.
    ApplicationManager.getApplication().invokeLater(() -> {
      indicator.set(new BackgroundableProcessIndicator(this));
      ProgressManager.getInstance().runProcessWithProgressAsynchronously(this, indicator.get());
    });

    myDone.waitFor(myTimeoutMs);

    // The timeout message is set only if no error was recorded and the semaphore was never raised.
    if (StringUtil.isEmpty(myError) && !myDone.isUp()) {
      myError = PhpBundle.message("xdebug.initializing.connection.failed.with.timeout", myConnectionType);
    }

    // The scheduling lambda has not run yet, so a second invokeLater is queued to cancel the
    // indicator once it exists.
    if (indicator.get() == null) {
      ApplicationManager.getApplication().invokeLater(() -> indicator.get().cancel());
    }
    else if (indicator.get().isRunning()) {
      if (LOG.isTraceEnabled()) {
        LOG.trace("Cancel initialization of incoming PHP debug sessions connection");
      }
      indicator.get().cancel();
    }
  }

  public boolean execute() {
    // A null callback, or any callback that is not progress aware, takes the progress path; only a
    // progress-aware callback whose wrapInProgress returns false runs inline.
    boolean executeInProgress = !(myCallback instanceof PhpProgressAwareInitCallback) ||
                                ((PhpProgressAwareInitCallback)myCallback).wrapInProgress();
    if (executeInProgress) {
      executeWithProgressAndWait();
    }
    else {
      // Runs synchronously on the caller's thread with no timeout applied.
      executeInCurrentProcess();
    }

    if (myCallback != null) {
      myCallback.onInit(myError);
    }
    // Returns true when neither a failure message nor a timeout message was recorded.
    return StringUtil.isEmpty(myError);
  }
}
