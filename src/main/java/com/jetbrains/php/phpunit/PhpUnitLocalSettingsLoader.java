/*
 * Loads and creates the single local PHPUnit test framework setting. It accepts only local
 * PhpUnitSettings, recognizes stored elements by their tag name, deserializes them with
 * XmlSerializer, and builds their editor form. New instances get this loader's framework type and
 * the custom loader load method. A remote interpreter yields null, because these settings are
 * local only.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitLocalSettingsLoader extends PhpUnitSettingsLoader {

  /**
   * PhpUnitPathMacroFilter skips this loader, so the filter never excludes attributes under this
   * tag from path macro handling on this loader's account.
   */
  private static final String LOCAL_SETTINGS_TAG = "PhpUnitSettings";

  @Override
  public boolean isSingleInstance() {
    return true;
  }

  @Override
  @Nls
  @NotNull
  public String getPresentableName() {
    return PhpBundle.message("0.local", "PHPUnit");
  }

  @Override
  public boolean accepts(@NotNull PhpTestFrameworkConfiguration config) {
    // Passes only when the base check succeeds, the object is a PhpUnitSettings, and it reports
    // itself as local.
    return super.accepts(config) && config instanceof PhpUnitSettings && config.isLocal();
  }

  @Nullable
  @Override
  public UnnamedConfigurable createBaseForm(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration config) {
    // Any other configuration type gets no form, and null is returned.
    if (config instanceof PhpUnitSettings) {
      return new PhpUnitConfigurableForm<>(project, (PhpUnitSettings)config);
    }
    return null;
  }

  @Override
  public boolean canLoad(@NotNull String tagName) {
    return LOCAL_SETTINGS_TAG.equals(tagName);
  }

  @Nullable
  @Override
  public PhpUnitSettings load(@NotNull Element element) {
    return XmlSerializer.deserialize(element, PhpUnitSettings.class);
  }

  @Override
  public PhpUnitSettings createNewInstance(@NotNull final Project project,
                                           @NotNull List<PhpTestFrameworkConfiguration> existingSettings) {
    // Ignores the project and the existing settings. Passing a null interpreter always yields a
    // fresh local instance.
    return createByInterpreter(null);
  }

  @Override
  public PhpUnitSettings createByInterpreter(@Nullable PhpInterpreter interpreter) {
    // A null or local interpreter goes on to create settings, and a remote one yields null.
    if (interpreter != null && interpreter.isRemote()) {
      return null;
    }

    PhpUnitSettings settings = new PhpUnitSettings();
    settings.setFrameworkType(myTestFrameworkType);
    settings.setLoadMethod(PhpUnitSettings.LoadMethod.CUSTOM_LOADER);

    return settings;
  }
}
