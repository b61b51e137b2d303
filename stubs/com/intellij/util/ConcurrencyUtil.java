// Stand-in for the IDE platform's ConcurrencyUtil: named daemon thread factories.
package com.intellij.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConcurrencyUtil {
  private ConcurrencyUtil() { }

  public static ThreadFactory newNamedThreadFactory(String name) {
    AtomicInteger count = new AtomicInteger();
    return r -> {
      Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
      thread.setDaemon(true);
      return thread;
    };
  }

  public static java.util.concurrent.@org.jetbrains.annotations.NotNull ExecutorService newSingleThreadExecutor(@org.jetbrains.annotations.NotNull String name) {
    return java.util.concurrent.Executors.newSingleThreadExecutor(newNamedThreadFactory(name));
  }
}
