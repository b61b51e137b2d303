// Stand-in for the IDE platform's EmptyRunnable: a runnable that does nothing.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class EmptyRunnable implements Runnable {
  public static final Runnable INSTANCE = new EmptyRunnable();

  public static @NotNull Runnable getInstance() { return INSTANCE; }

  @Override
  public void run() {
  }
}
