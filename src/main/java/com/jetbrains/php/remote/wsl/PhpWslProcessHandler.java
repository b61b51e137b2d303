/*
 * Killable, colored process handler for WSL runs that changes only how output is read. It splits
 * output into whole lines, keeps line separators, holds back incomplete lines and uses blocking
 * reads. Both constructors simply delegate to the superclass.
 */
package com.jetbrains.php.remote.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public class PhpWslProcessHandler extends KillableColoredProcessHandler {
  public PhpWslProcessHandler(@NotNull Process process,
                              String commandLine,
                              @NotNull Charset charset) {
    super(process, commandLine, charset);
  }

  public PhpWslProcessHandler(@NotNull GeneralCommandLine commandLine)
          throws ExecutionException {
    super(commandLine);
  }

  @NotNull
  @Override
  protected BaseOutputReader.Options readerOptions() {
    // A fresh options object is built on each call, and its four overrides fix the reading
    // behavior.
    return new BaseOutputReader.Options() {
      @Override
      public boolean splitToLines() {
        return true;
      }

      @Override
      public BaseDataReader.SleepingPolicy policy() {
        // The reader blocks on the stream instead of polling it with sleeps.
        return BaseDataReader.SleepingPolicy.BLOCKING;
      }

      @Override
      public boolean sendIncompleteLines() {
        // A partial line is held until its line break arrives rather than being sent in pieces.
        return false;

      }

      @Override
      public boolean withSeparators() {
        // Each emitted line keeps its trailing line break, so listeners can still tell where lines
        // end.
        return true;
      }
    };
  }
}
