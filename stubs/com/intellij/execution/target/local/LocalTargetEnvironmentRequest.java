// Stand-in for the IDE platform's LocalTargetEnvironmentRequest: a run on this machine.
package com.intellij.execution.target.local;

import com.intellij.execution.target.TargetEnvironmentRequest;

public class LocalTargetEnvironmentRequest implements TargetEnvironmentRequest {
}
