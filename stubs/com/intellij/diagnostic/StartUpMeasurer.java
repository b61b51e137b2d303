// Stand-in for the IDE platform's StartUpMeasurer: tracks the current start-up phase.
package com.intellij.diagnostic;

import java.util.concurrent.atomic.AtomicReference;

public final class StartUpMeasurer {
  private static final AtomicReference<LoadingState> currentState = new AtomicReference<>(LoadingState.BOOTSTRAP);

  private StartUpMeasurer() { }

  public static LoadingState getCurrentState() { return currentState.get(); }

  public static void setCurrentState(LoadingState state) { currentState.set(state); }

  public static boolean compareAndSetCurrentState(LoadingState expected, LoadingState newState) {
    return currentState.compareAndSet(expected, newState);
  }
}
