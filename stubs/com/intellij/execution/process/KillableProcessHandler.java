// Stand-in for the IDE platform's KillableProcessHandler: a process handler that asks the process to stop softly before it kills it.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class KillableProcessHandler extends OSProcessHandler {
  private boolean myShouldKillProcessSoftly = true;

  public KillableProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }

  public KillableProcessHandler(@NotNull Process process, @Nullable String commandLine) { super(process, commandLine); }

  public KillableProcessHandler(@NotNull Process process, @Nullable String commandLine, @NotNull Charset charset) { super(process, commandLine, charset); }

  public void setShouldKillProcessSoftly(boolean shouldKillProcessSoftly) { myShouldKillProcessSoftly = shouldKillProcessSoftly; }

  public boolean shouldKillProcessSoftly() { return myShouldKillProcessSoftly; }

  public void killProcess() { myProcess.destroyForcibly(); }

  @Override
  protected void destroyProcessImpl() {
    if (myShouldKillProcessSoftly) myProcess.destroy();
    else myProcess.destroyForcibly();
    if (!isStartNotified()) startNotify();
  }
}
