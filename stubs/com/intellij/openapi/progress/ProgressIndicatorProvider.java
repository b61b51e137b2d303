// Stand-in for the IDE platform's ProgressIndicatorProvider: access to the current thread's progress.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.Nullable;

public abstract class ProgressIndicatorProvider {
  public static void checkCanceled() throws ProcessCanceledException { ProgressManager.checkCanceled(); }

  public static @Nullable ProgressIndicator getGlobalProgressIndicator() { return ProgressManager.getInstance().getProgressIndicator(); }
}
