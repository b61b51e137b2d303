/*
 * Persists and creates PHPUnit settings that run tests through a remote PHP interpreter. canLoad
 * and load handle the "phpunit_by_interpreter" XML tag, which matches the @Tag on
 * PhpUnitByInterpreterSettings. createNewInstance asks the user for an interpreter and builds
 * settings for it through createByInterpreter. It then seeds them from the project's local PHPUnit
 * settings, with each path converted to the interpreter's remote side.
 */
package com.jetbrains.php.remote.phpunit;

import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.phpunit.PhpUnitSettings;
import com.jetbrains.php.phpunit.PhpUnitSettingsLoader;
import com.jetbrains.php.phpunit.PhpUnitSettingsManager;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpUnitByInterpreterLoader extends PhpUnitSettingsLoader {

  @Override
  public boolean canLoad(@NotNull String tagName) {
    return StringUtil.equals(tagName, "phpunit_by_interpreter");
  }

  @Nullable
  @Override
  public PhpUnitSettings load(@NotNull Element element) {
    return XmlSerializer.deserialize(element, PhpUnitByInterpreterSettings.class);
  }

  @Override
  public boolean accepts(@NotNull PhpTestFrameworkConfiguration config) {
    // Both checks must hold: the base loader's own test, and the config must be the
    // interpreter-bound settings type.
    return super.accepts(config) && config instanceof PhpUnitByInterpreterSettings;
  }

  @NotNull
  @Override
  @Nls
  public String getPresentableName() {
    return PhpBundle.message("0.by.remote.interpreter", "PHPUnit");
  }

  @Nullable
  @Override
  public UnnamedConfigurable createBaseForm(@NotNull Project project, @NotNull final PhpTestFrameworkConfiguration config) {
    // Any other configuration type gets no form, so null is returned.
    if (config instanceof PhpUnitByInterpreterSettings) {
      return new PhpUnitByInterpreterConfigurableForm(project, (PhpUnitByInterpreterSettings)config);
    }
    return null;
  }

  @Override
  public PhpUnitSettings createNewInstance(@NotNull Project project, @NotNull List<PhpTestFrameworkConfiguration> existingSettings) {
    PhpUnitByInterpreterDialog dialog = new PhpUnitByInterpreterDialog(project, existingSettings);
    if (dialog.showAndGet()) {
      PhpInterpretersManagerImpl interpretersManager = PhpInterpretersManagerImpl.getInstance(project);
      // The dialog gives a name, not an id, so the interpreter is looked up by name; the lookup
      // may find nothing.
      PhpInterpreter selectedInterpreter = interpretersManager.findInterpreter(dialog.getSelectedInterpreterName());
      // Yields null when no interpreter was found or the interpreter is local, because
      // createByInterpreter accepts only remote interpreters.
      PhpUnitSettings settings = createByInterpreter(selectedInterpreter);

      // A cancelled dialog, a missing interpreter or a non-remote interpreter all end in null
      // below.
      if (selectedInterpreter != null && settings != null) {
        // generate default path mappings (based on configured)
        PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
        if (manager != null) {
          final PathMappingSettings mappings =
            manager.createPathMappings(project, selectedInterpreter.getPhpSdkAdditionalData());
          // The local settings are the source of defaults, and their paths are local, so they are
          // mapped to remote paths before being copied in.
          final PhpUnitSettings localSettings = PhpUnitSettingsManager.getInstance(project).getLocalSettings();

          if (localSettings != null) {
            fillSettingsByDefaultValue(localSettings, settings, s -> {
              // Null paths pass through unchanged instead of going to the converter.
              if (s == null) return null;
              return mappings.convertToRemote(s);
            });
          }
        }

        // Settings are returned even when no remote manager or local settings exist; they then
        // carry no defaults.
        return settings;
      }
    }
    return null;
  }

  @Override
  public PhpUnitSettings createByInterpreter(@Nullable PhpInterpreter interpreter) {
    if (interpreter != null && interpreter.isRemote()) {
      PhpUnitByInterpreterSettings settings = new PhpUnitByInterpreterSettings();
      settings.setFrameworkType(myTestFrameworkType);
      // Only the interpreter id is set here; the name stays null, so id lookups go by id alone.
      settings.setLoadMethod(PhpUnitSettings.LoadMethod.CUSTOM_LOADER);
      settings.setInterpreterId(interpreter.getId());
      return settings;
    }
    return null;
  }
}
