/*
 * Chooses the interpreter configuration form for a project. It uses the first implementation
 * registered under the extension point, and falls back to the plain
 * PhpInterpreterConfigurationForm when none is registered.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class PhpInterpreterFormProvider {
  private static final Logger LOG = Logger.getInstance(PhpInterpreterFormProvider.class);
  private static final ExtensionPointName<PhpInterpreterFormProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.config.interpreterFormProvider");

  public static PhpInterpreterConfigurationForm createForm(@NotNull Project project,
                                                           @NotNull PhpInterpreterBasedConfig config) {
    PhpInterpreterFormProvider[] ext = EP_NAME.getExtensions();
    // Providers after the first are never used; they are only reported in a warning that lists
    // each registered provider.
    if (ext.length > 1) {
      LOG.warn("Too many php interpreter ui providers registered (" + Arrays.asList(ext) + ")");
    }
    // A null first entry also falls back to the default form.
    if (ext.length == 0 || ext[0] == null) {
      return new PhpInterpreterConfigurationForm(project, config);
    }
    return ext[0].create(project, config);
  }

  public abstract PhpInterpreterConfigurationForm create(@NotNull Project project, @NotNull PhpInterpreterBasedConfig config);
}
