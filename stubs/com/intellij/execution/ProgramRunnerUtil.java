// Stand-in for the IDE platform's ProgramRunnerUtil: helpers for starting runs and reporting their failures.
package com.intellij.execution;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgramRunnerUtil {
  private static final Logger LOG = Logger.getInstance(ProgramRunnerUtil.class);

  private ProgramRunnerUtil() { }

  /** Reports a failed run; a run cancelled by the user is not reported. */
  public static void handleExecutionError(@NotNull Project project, @NotNull ExecutionEnvironment environment, @NotNull Throwable e,
                                          @Nullable RunProfile configuration) {
    if (e instanceof RunCanceledByUserException) return;
    String name = configuration != null ? configuration.getName() : environment.getRunProfile().getName();
    LOG.warn("Cannot run '" + name + "': " + e.getMessage());
    Notifications.Bus.notify(new Notification("Execution", "Cannot run '" + name + "'", String.valueOf(e.getMessage()), NotificationType.ERROR), project);
  }

  /** The name cut (with "..." in the middle) so that it and toBeAdded more characters fit in 40. */
  public static @NotNull String shortenName(@Nullable String name, int toBeAdded) {
    if (name == null) return "";
    int limit = 40 - toBeAdded;
    if (name.length() <= limit || limit < 7) return name;
    int half = (limit - 3) / 2;
    return name.substring(0, half) + "..." + name.substring(name.length() - (limit - 3 - half));
  }
}
