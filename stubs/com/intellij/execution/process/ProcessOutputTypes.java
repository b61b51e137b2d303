// Stand-in for the IDE platform's ProcessOutputTypes: the keys of a process's output streams.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessOutputTypes {
  Key<Object> SYSTEM = new ProcessOutputType("system");
  Key<Object> STDOUT = new ProcessOutputType("stdout");
  Key<Object> STDERR = new ProcessOutputType("stderr");
}
