/*
 * Base factory for PHP run configuration types, holding a fixed id and offering its configurations
 * only where PHP can run. Availability is checked per project.
 */
package com.jetbrains.php.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class PhpRunConfigurationFactoryBase extends ConfigurationFactory {

  private final @NotNull String myId;

  /**
   * The id is what getId returns.
   */
  protected PhpRunConfigurationFactoryBase(final ConfigurationType type, @NotNull @NonNls String id) {
    super(type);
    myId = id;
  }
  
  @Deprecated(forRemoval = true)
  protected PhpRunConfigurationFactoryBase(@NotNull final ConfigurationType type) {
    // The id is set to the type's display name.
    this(type, type.getDisplayName());
  }

  @Override
  public @NotNull String getId() {
    return myId;
  }

  @Override
  public boolean isApplicable(final @NotNull Project project) {
    // In PhpStorm this always returns true; elsewhere it requires the project configuration to
    // name a PHP interpreter.
    return PlatformUtils.isPhpStorm() || PhpProjectConfigurationFacade.getInstance(project).getProjectConfiguration().getInterpreterName() != null;
  }
}
