// Stand-in for the IDE platform's TargetEnvironmentRequest: what a run needs from the environment it runs in.
package com.intellij.execution.target;

public interface TargetEnvironmentRequest {
}
