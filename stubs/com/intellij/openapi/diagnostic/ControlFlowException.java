// Stand-in for the IDE platform's ControlFlowException marker (exceptions that steer control flow, never logged).
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
