/*
 * Registers the Composer script run configuration type with a single factory that creates template
 * configurations carrying the localized description. getInstance looks the type up in the platform
 * registry, and getFactory returns the first factory, the one added in the constructor.
 * Implementing DumbAware keeps the type usable while indexing runs.
 */
package com.jetbrains.php.composer.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;

import icons.PhpIcons;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ComposerScriptRunConfigurationType extends ConfigurationTypeBase implements DumbAware {
  public ComposerScriptRunConfigurationType() {
    super("ComposerRunConfigurationType", PhpBundle.message("framework.composer.script.run.configuration.name"),
          getDescription(),
          PhpIcons.Composer);

    addFactory(new ConfigurationFactory(this) {
      @Override
      public @NotNull
      RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new ComposerScriptRunConfiguration(project, this, ComposerScriptRunConfigurationType.getDescription());
      }

      @NotNull
      @Override
      public String getId() {
        // Configurations are saved with this factory id, so it has to stay stable for stored
        // configurations to load.
        return "Composer Script";
      }
    });
  }

  @NotNull
  public static ComposerScriptRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(ComposerScriptRunConfigurationType.class);
  }

  public ConfigurationFactory getFactory() {
    // Index 0 is the anonymous factory added in the constructor, the only one registered here.
    return getConfigurationFactories()[0];
  }

  @Nls
  public static String getDescription() {
    return PhpBundle.message("framework.composer.script.run.configuration.description");
  }
}
