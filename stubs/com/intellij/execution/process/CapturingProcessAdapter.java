// Stand-in for the IDE platform's CapturingProcessAdapter: collects a process's output and exit code.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class CapturingProcessAdapter extends ProcessAdapter {
  private final ProcessOutput myOutput;

  public CapturingProcessAdapter() { this(new ProcessOutput()); }

  public CapturingProcessAdapter(@NotNull ProcessOutput output) { myOutput = output; }

  @Override
  public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) { addToOutput(event.getText(), outputType); }

  protected void addToOutput(String text, Key<?> outputType) {
    if (text == null) return;
    if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(text);
    else if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(text);
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) { myOutput.setExitCode(event.getExitCode()); }

  public @NotNull ProcessOutput getOutput() { return myOutput; }
}
