// Stand-in for the IDE platform's LocalTargetEnvironmentRequest: a run on this machine.
package com.intellij.execution.target.local;

import com.intellij.execution.target.TargetEnvironmentRequest;

public class LocalTargetEnvironmentRequest implements TargetEnvironmentRequest {
  @Override
  public @org.jetbrains.annotations.NotNull com.intellij.execution.target.TargetEnvironment prepareEnvironment(
    @org.jetbrains.annotations.NotNull com.intellij.execution.target.TargetProgressIndicator progressIndicator) {
    return new LocalTargetEnvironment(this);
  }
}
