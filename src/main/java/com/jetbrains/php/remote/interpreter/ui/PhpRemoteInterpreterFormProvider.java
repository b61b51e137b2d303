/*
 * Plugs the remote-aware form into interpreter settings: each create call returns a new
 * PhpRemoteInterpreterConfigurationForm for the given project and config.
 */
package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.PhpInterpreterBasedConfig;
import com.jetbrains.php.config.PhpInterpreterConfigurationForm;
import com.jetbrains.php.config.PhpInterpreterFormProvider;

import org.jetbrains.annotations.NotNull;

public class PhpRemoteInterpreterFormProvider extends PhpInterpreterFormProvider {
  @Override
  public PhpInterpreterConfigurationForm create(@NotNull Project project, @NotNull PhpInterpreterBasedConfig config) {
    return new PhpRemoteInterpreterConfigurationForm(project, config);
  }
}
