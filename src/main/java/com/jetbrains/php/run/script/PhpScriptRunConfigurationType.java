package com.jetbrains.php.run.script;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.run.PhpRunConfigurationFactoryBase;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Run configurations that run one PHP script with the project's (or a chosen) interpreter.
 */
public final class PhpScriptRunConfigurationType implements ConfigurationType, DumbAware {
  /**
   * One shared factory, so getConfigurationFactories always returns the same object.
   */
  private final ConfigurationFactory myFactory = new PhpRunConfigurationFactoryBase(this, "PHP Script") {
    @Override
    public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
      // Templates start with an empty name.
      return new PhpScriptRunConfiguration(project, this, "");
    }
  };

  public static PhpScriptRunConfigurationType getInstance() {
    // Returns the registered instance; a PhpScriptRunConfigurationType created with new would
    // carry a factory of its own.
    return ConfigurationTypeUtil.findConfigurationType(PhpScriptRunConfigurationType.class);
  }

  /**
   * The returned id differs from the class name, and stored configurations point at their type by
   * it.
   */
  @Override
  public @NotNull String getId() {
    // Stored configurations refer to their type by this id, so it has to stay stable.
    return "PhpLocalRunConfigurationType";
  }

  @Override
  public @NotNull String getDisplayName() {
    return PhpBundle.message("run.configuration.php.script.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return PhpBundle.message("run.configuration.php.script.description");
  }

  @Override
  public Icon getIcon() {
    return PhpIcons.PhpIcon;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // A new array on each call, but always holding the same factory object.
    return new ConfigurationFactory[]{myFactory};
  }

  public @NotNull ConfigurationFactory getFactory() {
    // The same factory that getConfigurationFactories returns.
    return myFactory;
  }
}
