// Stand-in for the IDE platform's OSProcessUtil: operations on operating-system processes.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public final class OSProcessUtil {
  private OSProcessUtil() { }

  /** Kills the process and all processes it started; true when the process is gone. */
  public static boolean killProcessTree(@NotNull Process process) {
    process.descendants().forEach(ProcessHandle::destroyForcibly);
    process.destroyForcibly();
    try {
      return process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return !process.isAlive();
    }
  }
}
