// Stand-in for the IDE platform's PerformanceWatcher: how long an activity took, for the log.
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public final class PerformanceWatcher {
  private static final Logger LOG = Logger.getInstance(PerformanceWatcher.class);

  private PerformanceWatcher() { }

  public static @NotNull Snapshot takeSnapshot() { return new Snapshot(); }

  public static final class Snapshot {
    private final long myStart = System.nanoTime();

    public void logResponsivenessSinceCreation(@NotNull String activityName) {
      LOG.info(activityName + " took " + (System.nanoTime() - myStart) / 1_000_000 + " ms");
    }
  }
}
