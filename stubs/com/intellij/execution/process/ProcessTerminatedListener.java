// Stand-in for the IDE platform's ProcessTerminatedListener: prints the exit code when a process ends.
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProcessTerminatedListener extends ProcessAdapter {
  private static final String EXIT_CODE_ENTRY = "$EXIT_CODE$";
  private final String myMessage;

  private ProcessTerminatedListener(@NotNull String message) { myMessage = message; }

  public static void attach(@NotNull ProcessHandler processHandler) { attach(processHandler, null); }

  public static void attach(@NotNull ProcessHandler processHandler, @Nullable Project project) {
    attach(processHandler, project, "\nProcess finished with exit code " + EXIT_CODE_ENTRY + "\n");
  }

  public static void attach(@NotNull ProcessHandler processHandler, @Nullable Project project, @NotNull String message) {
    processHandler.addProcessListener(new ProcessTerminatedListener(message));
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    event.getProcessHandler().notifyTextAvailable(myMessage.replace(EXIT_CODE_ENTRY, String.valueOf(event.getExitCode())), ProcessOutputTypes.SYSTEM);
  }
}
