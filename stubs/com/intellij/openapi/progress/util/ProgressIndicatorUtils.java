// Stand-in for the IDE platform's ProgressIndicatorUtils: waiting while the indicator may be cancelled.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.concurrency.Semaphore;
import org.jetbrains.annotations.NotNull;

public final class ProgressIndicatorUtils {
  private ProgressIndicatorUtils() { }

  /** Waits for the semaphore; a cancelled indicator ends the wait with ProcessCanceledException. */
  public static void awaitWithCheckCanceled(@NotNull Semaphore semaphore, @NotNull ProgressIndicator indicator) {
    while (!semaphore.waitFor(10)) {
      if (indicator.isCanceled()) throw new ProcessCanceledException();
    }
  }
}
