// Stand-in for the IDE platform's LowMemoryWatcher: runs registered callbacks when the heap runs short.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LowMemoryWatcher {
  private static final List<LowMemoryWatcher> ourWatchers = new CopyOnWriteArrayList<>();
  private final Runnable myRunnable;

  private LowMemoryWatcher(@NotNull Runnable runnable) {
    myRunnable = runnable;
  }

  public static @NotNull LowMemoryWatcher register(@NotNull Runnable runnable) {
    LowMemoryWatcher watcher = new LowMemoryWatcher(runnable);
    ourWatchers.add(watcher);
    return watcher;
  }

  /** Called when memory runs short: every registered callback runs. */
  public static void onLowMemorySignalReceived() {
    // Nothing here watches the heap; the platform sends this signal itself.
    for (LowMemoryWatcher watcher : ourWatchers) watcher.myRunnable.run();
  }

  public void stop() {
    ourWatchers.remove(this);
  }
}
