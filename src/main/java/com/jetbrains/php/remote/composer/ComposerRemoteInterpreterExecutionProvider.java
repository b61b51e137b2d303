/*
 * Plugs the remote-interpreter Composer execution into the Composer settings: it supplies the
 * display name, claims executions of the ComposerRemoteInterpreterExecution type, builds the
 * settings form, and hands deserialization to ComposerRemoteInterpreterExecution.load, which
 * returns null for elements with a different tag.
 */
package com.jetbrains.php.remote.composer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.execution.ComposerExecutionProvider;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerRemoteInterpreterExecutionProvider implements ComposerExecutionProvider {
  @Override
  public @Nls @NotNull String getPresentableName() {
    return PhpRemoteSdkBundle.message("execution.provider.name.remote.interpreter");
  }

  @Override
  public boolean isMyExecution(@NotNull ComposerExecution execution) {
    // Decided by type alone, so every remote-interpreter execution is claimed whatever interpreter
    // it names.
    return execution instanceof ComposerRemoteInterpreterExecution;
  }

  @Override
  public @NotNull Form createForm(@NotNull Project project, @NotNull Disposable parent) {
    return new ComposerRemoteInterpreterForm(project, parent);
  }

  @Override
  public @Nullable ComposerRemoteInterpreterExecution loadExecution(@NotNull Element element) {
    return ComposerRemoteInterpreterExecution.load(element);
  }
}
