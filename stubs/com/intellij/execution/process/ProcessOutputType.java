// Stand-in for the IDE platform's ProcessOutputType: the key naming an output stream of a process.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ProcessOutputType extends Key<Object> {
  public ProcessOutputType(@NotNull String name) { super(name); }

  public static boolean isStdout(@NotNull Key<?> key) { return key == ProcessOutputTypes.STDOUT; }

  public static boolean isStderr(@NotNull Key<?> key) { return key == ProcessOutputTypes.STDERR; }

  public boolean isStdout() { return this == ProcessOutputTypes.STDOUT; }

  public boolean isStderr() { return this == ProcessOutputTypes.STDERR; }
}
