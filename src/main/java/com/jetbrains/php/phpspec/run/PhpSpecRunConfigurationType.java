/*
 * Registers the PHPSpec run configuration type with its id, display texts, icon, help topic and
 * the one factory that creates template configurations. getInstance looks up the instance the
 * platform registered instead of constructing one, and the producer obtains its factory through
 * it.
 */
package com.jetbrains.php.phpspec.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.phpspec.PhpSpecBundle;
import com.jetbrains.php.phpspec.PhpspecIcons;
import com.jetbrains.php.run.PhpRunConfigurationFactoryBase;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

final class PhpSpecRunConfigurationType implements ConfigurationType, DumbAware {

  public static PhpSpecRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(PhpSpecRunConfigurationType.class);
  }

  @SuppressWarnings("NullableProblems")
  @NotNull
  public String getDisplayName() {
    return PhpSpecBundle.message("php.phpspec.run.display.name");
  }

  public String getConfigurationTypeDescription() {
    return PhpSpecBundle.message("php.phpspec.run.description");
  }

  public Icon getIcon() {
    return PhpspecIcons.Phpspec;
  }

  @NotNull
  public String getId() {
    // Fixed identifier under which the platform registers and finds this type.
    return "PhpSpecConfigurationType";
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    // Each call creates a new array holding one factory named "PHPSpec", whose templates start
    // with an empty name.
    return new ConfigurationFactory[]{new PhpRunConfigurationFactoryBase(this, "PHPSpec") {
      @SuppressWarnings("NullableProblems")
      @NotNull
      public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new PhpSpecRunConfiguration(project, this, "");
      }}
    };
  }

  public String getHelpTopic() {
    return "reference.dialogs.rundebug.PhpSpecConfigurationType";
  }
}
