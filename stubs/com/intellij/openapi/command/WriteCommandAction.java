// Stand-in for the IDE platform's WriteCommandAction: a write action run as a named user command.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  public static void runWriteCommandAction(@Nullable Project project, @NotNull Runnable runnable) {
    runWriteCommandAction(project, null, null, runnable);
  }

  public static void runWriteCommandAction(@Nullable Project project, @Nullable String commandName, @Nullable String groupId,
                                           @NotNull Runnable runnable, PsiFile @NotNull ... files) {
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(runnable), commandName, groupId);
  }

  public static <T> T runWriteCommandAction(@Nullable Project project, @NotNull Computable<T> computable) {
    Ref<T> result = new Ref<>();
    runWriteCommandAction(project, () -> result.set(computable.compute()));
    return result.get();
  }

  /**
   * The files are ignored in this stub; the platform first checks that they can be written.
   */
  public static @NotNull Builder writeCommandAction(@Nullable Project project, PsiFile @NotNull ... files) {
    return new Builder(project);
  }

  /** Collects the command's name and policy, then runs it. */
  public static final class Builder {
    private final Project myProject;
    private String myName;
    private String myGroupId;
    private UndoConfirmationPolicy myPolicy = UndoConfirmationPolicy.DEFAULT;

    private Builder(Project project) { myProject = project; }

    public @NotNull Builder withName(@Nullable String name) { myName = name; return this; }

    public @NotNull Builder withGroupId(@Nullable String groupId) { myGroupId = groupId; return this; }

    /**
     * Does nothing in this stub, unlike the platform, where it makes the command undoable from any
     * editor.
     */
    public @NotNull Builder withGlobalUndo() { return this; }

    public @NotNull Builder shouldRecordActionForActiveDocument(boolean value) { return this; }

    public @NotNull Builder withUndoConfirmationPolicy(@NotNull UndoConfirmationPolicy policy) { myPolicy = policy; return this; }

    public <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
      compute(() -> {
        action.run();
        return null;
      });
    }

    public <R, E extends Throwable> R compute(@NotNull ThrowableComputable<R, E> action) throws E {
      Ref<R> result = new Ref<>();
      Ref<Throwable> failure = new Ref<>();
      CommandProcessor.getInstance().executeCommand(myProject, () -> ApplicationManager.getApplication().runWriteAction(() -> {
        try {
          result.set(action.compute());
        }
        catch (Throwable t) {
          failure.set(t);
        }
      }), myName, myGroupId, myPolicy);
      if (failure.get() != null) {
        @SuppressWarnings("unchecked") E e = (E)failure.get();
        throw e;
      }
      return result.get();
    }
  }
}
