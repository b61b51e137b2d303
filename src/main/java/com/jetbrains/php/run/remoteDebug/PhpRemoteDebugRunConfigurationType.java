/*
 * Registers the remote-debug run configuration type with the IDE: its id, localized name and
 * description, icon, help topic and a single factory that builds PhpRemoteDebugRunConfiguration
 * instances. As a DumbAware type it stays available while the project is being indexed.
 * getInstance looks up the instance the platform has registered instead of building a new one.
 */
package com.jetbrains.php.run.remoteDebug;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.run.PhpServerRunConfigurationFactoryBase;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class PhpRemoteDebugRunConfigurationType implements ConfigurationType, DumbAware {

  /**
   * The only factory for this type; new configurations are based on its template, which starts
   * with an empty name.
   */
  private final ConfigurationFactory myFactory =
    new PhpServerRunConfigurationFactoryBase(PhpBundle.message("php.remote.debug.name"), this, "PHP Remote Debug") {

      @NotNull
      public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new PhpRemoteDebugRunConfiguration(project, this, "");
      }
    };

  public static PhpRemoteDebugRunConfigurationType getInstance() {
    // Looks up the registered singleton, so callers share the same instance and factory.
    return ConfigurationTypeUtil.findConfigurationType(PhpRemoteDebugRunConfigurationType.class);
  }

  @NotNull
  public String getId() {
    return "PhpRemoteDebugRunConfigurationType";
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return getDisplayNameText();
  }

  public String getConfigurationTypeDescription() {
    return getDescription();
  }

  public Icon getIcon() {
    return PhpIcons.PHP_REMOTE_DEBUG;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // A new one-element array on each call, so callers cannot change the stored factory list.
    return new ConfigurationFactory[]{myFactory};
  }

  public String getHelpTopic() {
    return "reference.dialogs.rundebug.PhpRemoteDebugRunConfigurationType";
  }

  @Nls
  private static String getDisplayNameText() {
    return PhpBundle.message("PhpRemoteDebugRunConfigurationEditor.configuration.display.name");
  }

  @Nls
  private static String getDescription() {
    return PhpBundle.message("PhpRemoteDebugRunConfigurationEditor.configuration.description");
  }
}
