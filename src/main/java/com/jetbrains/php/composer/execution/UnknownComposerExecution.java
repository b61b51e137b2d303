/*
 * Placeholder execution that keeps a saved XML element as it is. Saving settings writes that
 * element back unchanged, while any attempt to run a command with this execution fails.
 */
package com.jetbrains.php.composer.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class UnknownComposerExecution implements ComposerExecution {
  @NotNull
  private final Element myElement;

  public UnknownComposerExecution(@NotNull Element element) {
    myElement = element;
  }

  @Override
  public @NotNull ProcessHandler createProcessHandler(@NotNull Project project,
                                                      String workingDir,
                                                      @NotNull List<String> command,
                                                      @NotNull String commandText) throws ExecutionException {
    // Every command fails here with an ExecutionException, because this class has no way to start
    // a process.
    throw new ExecutionException(PhpBundle.message("can.not.run.command.composer.execution.plugin.was.unloaded"));
  }

  @Override
  public void cancelProcess(@NotNull ProcessHandler handler) {
  }

  @Override
  public boolean isWellConfigured(@NotNull Project project, boolean quick) {
    // Always reported as not configured, whichever check mode is asked for.
    return false;
  }

  @Override
  public @NotNull Element save() {
    // Returns the very element given to the constructor, so the stored settings survive a save
    // round trip.
    return myElement;
  }
}
