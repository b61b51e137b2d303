package com.jetbrains.php.composer.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.composer.execution.executable.ExecutableComposerExecution;
import com.jetbrains.php.composer.execution.phar.PharComposerExecution;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Strategy for launching Composer processes, persisted as an XML element through save().
 */
public interface ComposerExecution {
  /**
   * Built with the no-argument constructor, unlike createDefaultExecutableExecution, which names
   * the "composer" command.
   */
  ComposerExecution DEFAULT = new ExecutableComposerExecution();

  @NotNull
  ProcessHandler createProcessHandler(@NotNull Project project,
                                      String workingDir,
                                      @NotNull List<String> command,
                                      @NotNull String commandText) throws ExecutionException;

  void cancelProcess(@NotNull ProcessHandler handler);

  /**
   * Returns this by default, so executions without a phar download path keep chaining unchanged.
   */
  default ComposerExecution addPharDownloadPath(String pharDownloadPath) {
    return this;
  }

  /**
   * Id of the interpreter used by this execution, or {@code null} if there is none.
   */
  default @Nullable String getInterpreterId() {
    return null;
  }

  /**
   * Name of the interpreter used by this execution, or {@code null} if there is none.
   */
  default @Nullable String getInterpreterName() {
    return null;
  }

  /**
   * Path of the Composer executable or phar this execution runs, or {@code null} if it names none.
   */
  default @Nullable String getComposerPath() {
    return null;
  }

  /**
   * quick selects a cheaper check when true.
   */
  boolean isWellConfigured(@NotNull Project project, boolean quick);

  @NotNull
  Element save();

  static ComposerExecution createDefaultExecutableExecution() {
    return new ExecutableComposerExecution("composer");
  }

  static ComposerExecution createDefaultPharExecution() {
    return new PharComposerExecution(null, null, false);
  }
}
