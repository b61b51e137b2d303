/*
 * Runs a remote deployment file operation as a background task and lets callers wait for it
 * synchronously with a timeout. execute starts run asynchronously under a progress indicator. It
 * then blocks on a semaphore that run releases in its finally block, and turns a false result into
 * an ExecutionException. Subclasses supply the execution context and the transfer operation, which
 * executeOperations builds and runs. Error output printed during the work, and cancellation
 * messages, are gathered in a shared list that becomes the exception message.
 */
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.Semaphore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentMode;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.RemoteHostTask;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.util.List;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class PhpRemoteFileTransferTask extends RemoteHostTask {
  private static final Logger LOG = Logger.getInstance(PhpRemoteFileTransferTask.class);

  /**
   * Filled by print for error output and by run on cancellation; joined into the failure message
   * by constructErrorMessage.
   */
  private final List<@Nls String> myErrors = new SmartList<>();
  /**
   * Taken in execute before the task starts and released when run finishes, so execute waits for
   * completion or for the timeout.
   */
  private final Semaphore myDone = new Semaphore();
  private final int myTimeoutMs;
  /**
   * Volatile because run writes it on the worker thread and execute reads it after waiting; it
   * stays false on cancellation.
   */
  private volatile boolean myResult;

  protected PhpRemoteFileTransferTask(@NotNull Project project,
                                      @NotNull Deployable serverConfig,
                                      @NotNull PublishConfig publishConfig,
                                      @NotNull @NlsContexts.ProgressTitle String title,
                                      int timeoutMs,
                                      boolean background) {
    super(project, ConnectionOwnerFactory.createConnectionOwner(project), serverConfig, publishConfig, title, background,
          DeploymentRevisionTracker.DEAF, DeploymentMode.CUSTOM);
    // The timeout must be positive because it bounds how long execute blocks.
    assert (timeoutMs > 0);
    myTimeoutMs = timeoutMs;
  }

  protected abstract TransferOperation createTransferOperation(@NotNull ExecutionContext context,
                                                               @NotNull RemoteConnection connection)
    throws FileSystemException;

  protected abstract ExecutionContext createExecutionContext(@NotNull ExecutionContextBase baseContext, @NotNull RemoteConnection connection);

  @Override
  protected boolean executeOperations(ExecutionContextBase baseContext, RemoteConnection connection) {
    final ExecutionContext context = createExecutionContext(baseContext, connection);

    TransferOperation operation;
    try {
      operation = createTransferOperation(context, connection);
    }
    catch (FileSystemException e) {
      // A cancellation wrapped in a file-system error is rethrown unwrapped, so it propagates as
      // cancellation and is not reported as a failure.
      if (e.getCause() instanceof ProcessCanceledException) {
        throw (ProcessCanceledException)e.getCause();
      }

      LOG.warn(e);
      print(PhpRemoteSdkBundle.message("remote.interpreter.can.not.create.remote.file.manipulation.operation", PublishUtils.getMessage(e, true)), ConsoleViewContentType.ERROR_OUTPUT);
      return false;
    }
    try {
      operation.execute(context);
    }
    catch (FileSystemException e) {
      LOG.warn(operation + " failed", e);
      // The operation builds the user-facing text from the short error message; print then adds it
      // to the collected errors.
      String message = operation.getErrorMessage(context, PublishUtils.getMessage(e, true));
      print(message, ConsoleViewContentType.ERROR_OUTPUT);
      return false;
    }
    return true;
  }

  @Override
  public void run(@NotNull ProgressIndicator indicator) {
    try {
      myResult = doRun(indicator);
    }
    catch (ProcessCanceledException e) {
      // Cancellation leaves myResult false; the exception's message, or a default text when it is
      // empty, becomes the error reported by execute.
      String message = e.getMessage();
      myErrors.add(StringUtil.isEmpty(message) ? PhpRemoteSdkBundle.message("remote.file.transfer.task.was.canceled") : message);
    }
    finally {
      // Released in finally so execute wakes even when doRun throws something other than
      // cancellation.
      myDone.up();
    }
  }

  @Override
  public boolean isConditionalModal() {
    return false;
  }

  @Override
  public void execute() throws ExecutionException {
    // A missing or disposed project is rejected before the semaphore is taken or the task is
    // started.
    if (myProject == null || myProject.isDisposed()) {
      throw new ExecutionException(PhpBundle.message("can.not.execute.transfer.task.project.is.already.disposed"));
    }

    // Reuses the caller's running indicator, wrapped, or falls back to an empty indicator when
    // none is running.
    ProgressIndicator indicator = ProgressManager.getInstance().hasProgressIndicator()
                                  && ProgressManager.getInstance().getProgressIndicator().isRunning()
                                  ? ProgressWrapper.wrap(ProgressManager.getInstance().getProgressIndicator())
                                  : new EmptyProgressIndicator();
    myDone.down();
    ProgressManager.getInstance().runProcessWithProgressAsynchronously(this, indicator);
    // After a timeout execution continues: a still-running indicator is cancelled, and a task that
    // has not set myResult makes execute throw.
    myDone.waitFor(myTimeoutMs);
    if (indicator.isRunning()) {
      indicator.cancel();
    }
    if (!myResult) {
      throw new ExecutionException(constructErrorMessage());
    }
  }

  @Nls
  protected abstract String defaultErrorMessage();

  private @NotNull @Nls String constructErrorMessage() {
    // With no collected errors the subclass's default message is used; otherwise, for example,
    // errors "a" and "b" become "a, b".
    if (myErrors.isEmpty()) {
      return defaultErrorMessage();
    }
    return StringUtil.join(myErrors, ", ");
  }

  @Override
  protected void print(@NlsSafe String message, ConsoleViewContentType contentType) {
    final boolean isError = ConsoleViewContentType.ERROR_OUTPUT == contentType;
    if (isError) {
      myErrors.add(message);
      LOG.warn(message);
    }
    else {
      LOG.info(message);
    }
  }

  /**
   * Balloon notifications are suppressed; failures surface through the ExecutionException thrown
   * by execute instead.
   */
  @Override
  protected void showBalloon(MessageType type, @NlsContexts.NotificationContent String message, boolean force) {
    // do nothing
  }
}
