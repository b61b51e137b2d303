// Stand-in for com.intellij.util.LocalTimeCounter: a counter that grows on every call (used as a modification stamp).
package com.intellij.util;

import java.util.concurrent.atomic.AtomicLong;

public final class LocalTimeCounter {
  private static final AtomicLong ourCurrentTime = new AtomicLong();

  private LocalTimeCounter() { }

  public static long currentTime() { return ourCurrentTime.incrementAndGet(); }
}
