/*
 * Supplies the settings form for a PHP_CodeSniffer configuration bound to one interpreter. The
 * shared by-interpreter base form is built around a delegate form, and this subclass adds only the
 * custom options panel.
 */
package com.jetbrains.php.remote.tools.quality.phpcs;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.remote.tools.quality.QualityToolByInterpreterConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolCustomSettings;
import com.jetbrains.php.tools.quality.phpcs.PhpCSCustomOptionsForm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSRemoteByInterpreterConfigurableForm extends QualityToolByInterpreterConfigurableForm<PhpCSRemoteConfiguration> {

  public PhpCSRemoteByInterpreterConfigurableForm(@NotNull Project project, @NotNull PhpCSRemoteConfiguration settings,
                                                  @NotNull QualityToolConfigurableForm<PhpCSRemoteConfiguration> delegate) {
    super(project, settings, delegate);
  }

  /**
   * Returns a new PhpCSCustomOptionsForm on every call, built from the configuration passed in
   * rather than from the settings given to the constructor.
   */
  @Nullable
  @Override
  public QualityToolCustomSettings getCustomConfigurable(@NotNull Project project, @NotNull PhpCSRemoteConfiguration configuration) {
    return new PhpCSCustomOptionsForm(project, configuration);
  }
}
