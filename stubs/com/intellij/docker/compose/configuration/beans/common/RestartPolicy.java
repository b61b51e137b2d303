// Stand-in for the IDE platform's RestartPolicy: when the engine restarts a Compose service's container.
package com.intellij.docker.compose.configuration.beans.common;

import org.jetbrains.annotations.NotNull;

public final class RestartPolicy {
  private static final RestartPolicy NO_RESTART = new RestartPolicy("no");
  private final String myName;

  private RestartPolicy(@NotNull String name) {
    myName = name;
  }

  /** The container is never restarted. */
  public static @NotNull RestartPolicy noRestart() { return NO_RESTART; }

  /** The policy as Compose names it, e.g. "no". */
  public @NotNull String getName() { return myName; }

  @Override
  public String toString() { return myName; }
}
