// Stand-in for com.intellij.ide.ActivityTracker: a counter of user-visible changes; toolbars look at it to know when to update.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.atomic.AtomicInteger;

public final class ActivityTracker {
  private static final ActivityTracker INSTANCE = new ActivityTracker();
  private final AtomicInteger myCount = new AtomicInteger();

  public static @NotNull ActivityTracker getInstance() { return INSTANCE; }

  public void inc() { myCount.incrementAndGet(); }

  public int getCount() { return myCount.get(); }
}
