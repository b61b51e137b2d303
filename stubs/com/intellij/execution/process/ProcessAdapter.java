// Stand-in for the IDE platform's ProcessAdapter: a process listener that ignores every event unless overridden.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
