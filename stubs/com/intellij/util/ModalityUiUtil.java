// Stand-in for the IDE platform's ModalityUiUtil: runs a task on the event thread (now if already there).
package com.intellij.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import org.jetbrains.annotations.NotNull;

public final class ModalityUiUtil {
  private ModalityUiUtil() {
  }

  public static void invokeLaterIfNeeded(@NotNull ModalityState modalityState, @NotNull Runnable runnable) {
    if (ApplicationManager.getApplication().isDispatchThread()) {
      runnable.run();
    }
    else {
      ApplicationManager.getApplication().invokeLater(runnable, modalityState);
    }
  }
}
