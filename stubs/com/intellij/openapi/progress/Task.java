// Stand-in for the IDE platform's Task: a piece of work run under a progress indicator by the ProgressManager.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  protected final Project myProject;
  protected String myTitle;
  private final boolean myCanBeCancelled;

  protected Task(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    myCanBeCancelled = canBeCancelled;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  public void onSuccess() { }

  public void onCancel() { }

  public void onThrowable(@NotNull Throwable error) {
    com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error);
  }

  public void onFinished() { }

  public final @Nullable Project getProject() { return myProject; }

  public @NotNull String getTitle() { return myTitle; }

  public final void setTitle(@NotNull String title) { myTitle = title; }

  public boolean isCancellable() { return myCanBeCancelled; }

  public boolean isModal() { return false; }

  public final void queue() { ProgressManager.getInstance().run(this); }

  public abstract static class Backgroundable extends Task implements PerformInBackgroundOption {
    protected Backgroundable(@Nullable Project project, @NotNull String title) { this(project, title, true); }

    protected Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }

    protected Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled, @Nullable PerformInBackgroundOption option) {
      // The option is ignored in this stub, so shouldStartInBackground stays true; the platform
      // asks the option.
      super(project, title, canBeCancelled);
    }

    @Override
    public boolean shouldStartInBackground() { return true; }
  }

  /** Whether the task is shown modal only when asked to; false here. */
  public boolean isConditionalModal() { return false; }

  /** A modal task that computes a value; ProgressManager.run(WithResult) returns it or throws its error. */
  public abstract static class WithResult<T, E extends Exception> extends Modal {
    private T myResult;
    private Throwable myError;

    protected WithResult(@Nullable Project project, @NotNull String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }

    protected abstract T compute(@NotNull ProgressIndicator indicator) throws E;

    @Override
    public final void run(@NotNull ProgressIndicator indicator) {
      try {
        myResult = compute(indicator);
      }
      catch (Throwable e) {
        myError = e;
      }
    }

    @SuppressWarnings("unchecked")
    public T getResult() throws E {
      if (myError instanceof RuntimeException runtime) throw runtime;
      if (myError instanceof Error error) throw error;
      if (myError != null) throw (E)myError;
      return myResult;
    }
  }

  public abstract static class Modal extends Task {
    protected Modal(@Nullable Project project, @NotNull String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }

    @Override
    public boolean isModal() { return true; }
  }
}
