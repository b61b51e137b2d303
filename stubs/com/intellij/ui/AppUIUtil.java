// Stand-in for the IDE platform's AppUIUtil: runs later on the event thread while the project is open.
package com.intellij.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class AppUIUtil {
  private AppUIUtil() {
  }

  public static void invokeLaterIfProjectAlive(@NotNull Project project, @NotNull Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!project.isDisposed()) runnable.run();
    });
  }

  /** Runs the runnable on the event thread: at once when called there, else later. */
  public static void invokeOnEdt(@NotNull Runnable runnable) {
    invokeOnEdt(runnable, null);
  }

  /** As invokeOnEdt, but skips the runnable when the condition says it has expired by then. */
  public static void invokeOnEdt(@NotNull Runnable runnable, @org.jetbrains.annotations.Nullable com.intellij.openapi.util.Condition<?> expired) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      if (expired == null || !expired.value(null)) runnable.run();
    }
    else {
      javax.swing.SwingUtilities.invokeLater(() -> {
        if (expired == null || !expired.value(null)) runnable.run();
      });
    }
  }
}
