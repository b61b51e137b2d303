// Stand-in for the IDE platform's TargetEnvironmentRequest: what a run needs from the environment it runs in.
package com.intellij.execution.target;

public interface TargetEnvironmentRequest {
  /** Opens the environment the request describes (connects, sets up volumes and ports), reporting to the indicator. */
  @org.jetbrains.annotations.NotNull TargetEnvironment prepareEnvironment(@org.jetbrains.annotations.NotNull TargetProgressIndicator progressIndicator);
}
