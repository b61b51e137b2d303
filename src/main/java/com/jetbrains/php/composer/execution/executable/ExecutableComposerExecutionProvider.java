package com.jetbrains.php.composer.execution.executable;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.execution.ComposerExecutionProvider;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider for running Composer as an executable of its own ("composer" on PATH or a full path to it).
 */
public class ExecutableComposerExecutionProvider implements ComposerExecutionProvider {
  /**
   * Reading the stored XML back into an execution is left to ExecutableComposerExecution.load.
   */
  @Override
  public @Nullable ComposerExecution loadExecution(@NotNull Element element) {
    return ExecutableComposerExecution.load(element);
  }

  @Override
  public boolean isMyExecution(@NotNull ComposerExecution execution) {
    // Ownership is decided by class alone, so any ExecutableComposerExecution, subclasses
    // included, belongs to this provider.
    return execution instanceof ExecutableComposerExecution;
  }

  @Override
  public @Nls @NotNull String getPresentableName() {
    return PhpBundle.message("framework.composer.executable.provider.name");
  }

  @Override
  public @NotNull Form createForm(@NotNull Project project, @NotNull Disposable parent) {
    return new ComposerExecutableForm(project);
  }
}
