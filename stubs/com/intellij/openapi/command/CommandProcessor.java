// Stand-in for the IDE platform's CommandProcessor: runs user commands (one undo step each) one after another.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();
  private final ThreadLocal<String> myCurrentCommand = new ThreadLocal<>();

  public static @NotNull CommandProcessor getInstance() { return INSTANCE; }

  public void executeCommand(@Nullable Project project, @NotNull Runnable command, @Nullable String name, @Nullable Object groupId) {
    executeCommand(project, command, name, groupId, UndoConfirmationPolicy.DEFAULT);
  }

  /**
   * The groupId and policy are ignored and no undo step is recorded, unlike in the platform.
   */
  public void executeCommand(@Nullable Project project, @NotNull Runnable command, @Nullable String name, @Nullable Object groupId,
                             @NotNull UndoConfirmationPolicy policy) {
    String outer = myCurrentCommand.get();
    myCurrentCommand.set(name == null ? "" : name);
    try {
      // as in the platform, what the outermost command changed through the PSI is laid out when it ends
      if (outer == null && project != null) {
        com.intellij.psi.impl.source.PostprocessReformattingAspect.getInstance(project).postponeFormattingInside(command);
      }
      else command.run();
    }
    finally {
      myCurrentCommand.set(outer);
    }
  }

  public void runUndoTransparentAction(@NotNull Runnable action) { action.run(); }

  /** The name of the command running on this thread, or null outside a command. */
  public @Nullable String getCurrentCommandName() { return myCurrentCommand.get(); }
}
