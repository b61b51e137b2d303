/*
 * Describes the Codeception run configuration type: its display name, description, icon, id and
 * help topic, and one factory whose template configurations are CodeceptionRunConfiguration
 * objects with an empty name. Being DumbAware, it stays available while indexes are built.
 */
package com.jetbrains.php.codeception.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.codeception.CodeceptionBundle;
import com.jetbrains.php.run.PhpRunConfigurationFactoryBase;

import icons.CodeceptionIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CodeceptionRunConfigurationType implements ConfigurationType, DumbAware {
  public static CodeceptionRunConfigurationType getInstance() {
    // The instance is looked up among the platform's registered configuration types rather than
    // created here, so callers share the registered one.
    return ConfigurationTypeUtil.findConfigurationType(CodeceptionRunConfigurationType.class);
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return CodeceptionBundle.message("codeception.configurable.component.display.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return CodeceptionBundle.message("php.codeception.run.description");
  }

  @Override
  public Icon getIcon() {
    return CodeceptionIcons.Codeception;
  }

  @NotNull
  @Override
  public String getId() {
    // Identifier for this type, which stored run configurations refer to.
    return "CodeceptionConfigurationType";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // A new array and factory are created on each call. The producer takes index 0.
    return new ConfigurationFactory[]{
      new PhpRunConfigurationFactoryBase(this, "Codeception") {
        @NotNull
        @Override
        public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
          return new CodeceptionRunConfiguration(project, this, "");
        }
      }
    };
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.CodeceptionConfigurationType";
  }
}
