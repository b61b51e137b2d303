// Stand-in for the Node.js plug-in's NodeLocalDebuggableRunProfileState: a local run state that the debugger can start.
package com.intellij.javascript.nodejs.debug;

import com.intellij.execution.configurations.RunProfileState;

public interface NodeLocalDebuggableRunProfileState extends RunProfileState {
}
