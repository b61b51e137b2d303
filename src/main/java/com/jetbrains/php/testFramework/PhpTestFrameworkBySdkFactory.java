/*
 * Builds test framework configurations tied to a remote PHP interpreter. createNewInstance shows a
 * dialog to pick an interpreter, looks it up by name, and passes it to createByInterpreter, which
 * gives a configuration only for a non-null remote interpreter. If a remote interpreter manager
 * exists and the project has a local configuration for the same framework type, defaults are
 * copied from it, with local paths converted to remote ones through the interpreter's path
 * mappings. accepts and createBaseForm limit the factory to PhpTestFrameworkBySdkConfiguration
 * instances.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBySdkConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurableForm;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFrameworkBySdkFactory extends PhpTestFrameworkConfigurationFactory<PhpTestFrameworkBySdkConfiguration> {
  /**
   * Computed once per factory, after the superclass constructor has set the framework type, from
   * that type's display name.
   */
  @Nls private final String myPresentableName = PhpBundle.message("0.by.remote.interpreter", getTestFrameworkType().getDisplayName());

  public PhpTestFrameworkBySdkFactory(@NotNull PhpTestFrameworkType frameworkType, @Nullable PhpTestFrameworkFormDecorator decorator) {
    super(frameworkType, decorator);
  }

  @NotNull
  @Override
  public @Nls String getPresentableName() {
    return myPresentableName;
  }

  @Override
  public boolean accepts(@NotNull PhpTestFrameworkConfiguration config) {
    // Both checks must pass, so a configuration of the right framework type but another kind is
    // rejected.
    return super.accepts(config) && config instanceof PhpTestFrameworkBySdkConfiguration;
  }

  @Override
  public @Nullable PhpTestFrameworkConfigurableForm createBaseForm(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration config) {
    // Other configuration kinds get no form instead of failing on the cast.
    return config instanceof PhpTestFrameworkBySdkConfiguration
           ? new PhpTestFrameworkBySdkConfigurableForm(project, myTestFrameworkType, (PhpTestFrameworkBySdkConfiguration)config)
           : null;
  }

  @Override
  public PhpTestFrameworkBySdkConfiguration createNewInstance(@NotNull Project project,
                                                              @NotNull List<PhpTestFrameworkConfiguration> existingConfigurations) {
    String displayName = getTestFrameworkType().getDisplayName();
    PhpTestFrameworkBySdkDialog dialog = new PhpTestFrameworkBySdkDialog(project, displayName,
                                                                         existingConfigurations);
    // A cancelled dialog falls through to the final null.
    if (dialog.showAndGet()) {
      String interpreterName = dialog.getSelectedInterpreterName();
      PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreter(interpreterName);
      // An unknown name gives a null interpreter, and a local one makes createByInterpreter return
      // null; either way no configuration is returned.
      PhpTestFrameworkBySdkConfiguration configuration = createByInterpreter(interpreter);
      if (interpreter != null && configuration != null) {
        PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
        // Without a remote manager, the configuration is still returned but gets no defaults from
        // the local setup.
        if (remoteInterpreterManager != null) {
          PathMappingSettings mappingSettings = remoteInterpreterManager.createPathMappings(project, interpreter.getPhpSdkAdditionalData());
          PhpTestFrameworkConfiguration localFrameworkConfiguration = PhpTestFrameworkSettingsManager.getInstance(project).getLocalConfig(myTestFrameworkType);
          if (localFrameworkConfiguration != null) {
            fillSettingsByDefaultValue(localFrameworkConfiguration, configuration, localPath -> {
              // A null local path stays null instead of being mapped; otherwise, with a mapping
              // from /home/p to /var/www, /home/p/vendor/bin/x becomes /var/www/vendor/bin/x.
              return localPath == null ? null : mappingSettings.convertToRemote(localPath);
            });
          }
        }
        return configuration;
      }
    }
    return null;
  }

  @Override
  public PhpTestFrameworkBySdkConfiguration createByInterpreter(@Nullable PhpInterpreter interpreter) {
    // Local and null interpreters give null; the new configuration stores the interpreter's id,
    // not its name.
    if (interpreter != null && interpreter.isRemote()) {
      PhpTestFrameworkBySdkConfiguration configuration = new PhpTestFrameworkBySdkConfiguration();
      configuration.setFrameworkType(myTestFrameworkType);
      configuration.setInterpreterId(interpreter.getId());
      return configuration;
    }
    return null;
  }
}
