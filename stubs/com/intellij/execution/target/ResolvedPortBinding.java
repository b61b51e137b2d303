// Stand-in for the IDE platform's ResolvedPortBinding: a port bound between the local machine and a run target.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public final class ResolvedPortBinding {
  private final HostPort myLocalEndpoint;
  private final HostPort myTargetEndpoint;

  public ResolvedPortBinding(@NotNull HostPort localEndpoint, @NotNull HostPort targetEndpoint) {
    myLocalEndpoint = localEndpoint;
    myTargetEndpoint = targetEndpoint;
  }

  public @NotNull HostPort getLocalEndpoint() { return myLocalEndpoint; }

  public @NotNull HostPort getTargetEndpoint() { return myTargetEndpoint; }
}
