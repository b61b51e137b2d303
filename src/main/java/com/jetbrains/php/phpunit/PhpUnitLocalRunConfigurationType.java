/*
 * Registers the local PHPUnit run configuration type with the IDE, giving its id, tag, display
 * texts, icon, help topic and one factory. The factory builds template configurations as
 * PhpUnitLocalRunConfiguration with an empty name, and it allows editing them in dumb mode while
 * indexes are built. getInstance looks up the registered instance instead of creating a new one.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.run.PhpRunConfigurationFactoryBase;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PhpUnitLocalRunConfigurationType implements ConfigurationType, DumbAware {

  public static PhpUnitLocalRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(PhpUnitLocalRunConfigurationType.class);
  }

  /**
   * Each type instance holds one factory, which is returned in a new one-element array on every
   * getConfigurationFactories call.
   */
  private final ConfigurationFactory myFactory = new PhpRunConfigurationFactoryBase(this, "PHPUnit") {
    @NotNull
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
      return new PhpUnitLocalRunConfiguration(project, this, "");
    }

    @Override
    public boolean isEditableInDumbMode() {
      return true;
    }
  };

  @Override
  @NotNull
  public String getDisplayName() {
    return PhpBundle.message("php.unit.local.run.display.name");
  }

  public String getConfigurationTypeDescription() {
    return PhpBundle.message("php.unit.local.run.description");
  }

  public Icon getIcon() {
    return PhpIcons.PHPUNIT;
  }

  @NotNull
  public String getId() {
    // Saved run configurations are matched to this type by its id, so changing the string would
    // leave existing ones unrecognized.
    return "PHPUnitRunConfigurationType";
  }

  @NotNull
  public String getTag() {
    return "phpUnit";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }

  public String getHelpTopic() {
    return "reference.dialogs.rundebug.PHPUnitRunConfigurationType";
  }
}
