// Stand-in for the IDE platform's ProgressManager: runs tasks under a progress indicator (here on the calling thread).
package com.intellij.openapi.progress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> ourIndicator = new ThreadLocal<>();

  public static @NotNull ProgressManager getInstance() { return ourInstance; }

  public static void checkCanceled() throws ProcessCanceledException {
    ProgressIndicator indicator = ourIndicator.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public @Nullable ProgressIndicator getProgressIndicator() { return ourIndicator.get(); }

  /** Runs the task on the calling thread and then calls its success, cancel or error callback and onFinished. */
  public void run(@NotNull Task task) {
    // Every task runs here on the calling thread, unlike the platform, which runs a Backgroundable
    // task on a pooled thread and its callbacks on the UI thread.
    runTask(task, new EmptyProgressIndicator());
  }

  /** Runs the task on the calling thread and returns what it computed (or throws its error). */
  public <T, E extends Exception> T run(@NotNull Task.WithResult<T, E> task) throws E {
    runTask(task, new EmptyProgressIndicator());
    return task.getResult();
  }

  /** Runs the task on a thread of its own under the indicator. */
  public void runProcessWithProgressAsynchronously(@NotNull Task task, @NotNull ProgressIndicator indicator) {
    Thread thread = new Thread(() -> runTask(task, indicator), task.getTitle());
    thread.setDaemon(true);
    thread.start();
  }

  private static void runTask(@NotNull Task task, @NotNull ProgressIndicator indicator) {
    ProgressIndicator previous = ourIndicator.get();
    ourIndicator.set(indicator);
    indicator.start();
    try {
      task.run(indicator);
      if (indicator.isCanceled()) task.onCancel(); else task.onSuccess();
    }
    catch (ProcessCanceledException e) {
      task.onCancel();
    }
    catch (Throwable e) {
      task.onThrowable(e);
    }
    finally {
      indicator.stop();
      ourIndicator.set(previous);
      task.onFinished();
    }
  }

  public void runProcess(@NotNull Runnable process, @Nullable ProgressIndicator indicator) {
    ProgressIndicator previous = ourIndicator.get();
    ourIndicator.set(indicator);
    try {
      process.run();
    }
    finally {
      ourIndicator.set(previous);
    }
  }

  public boolean hasProgressIndicator() { return getProgressIndicator() != null; }

  /** Runs the process in this thread under a new indicator (no dialog is shown here); false when it was cancelled. */
  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @NotNull String progressTitle, boolean canBeCanceled,
                                                     @Nullable com.intellij.openapi.project.Project project, @Nullable javax.swing.JComponent parentComponent) {
    // canBeCanceled, project and parentComponent are ignored in this stub.
    ProgressIndicator indicator = new EmptyProgressIndicator();
    indicator.setText(progressTitle);
    indicator.start();
    try {
      runProcess(process, indicator);
    }
    catch (ProcessCanceledException e) {
      return false;
    }
    finally {
      indicator.stop();
    }
    return !indicator.isCanceled();
  }

  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @NotNull String progressTitle, boolean canBeCanceled,
                                                     @Nullable com.intellij.openapi.project.Project project) {
    return runProcessWithProgressSynchronously(process, progressTitle, canBeCanceled, project, null);
  }
}
