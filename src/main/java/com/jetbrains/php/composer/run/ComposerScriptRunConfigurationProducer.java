/*
 * Creates and recognizes Composer script run configurations from a caret position inside a
 * composer.json. Setup and matching both build temporary settings through
 * createConfigurationSettingsFromContext. That method needs a PSI location, a containing
 * composer.json and an enclosing JSON property that ComposerConfigUtils resolves to a script name.
 * Setup copies the path and the script into the configuration and names it after the script, and
 * matching compares those same two values.
 */
package com.jetbrains.php.composer.run;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerScriptRunConfigurationProducer extends LazyRunConfigurationProducer<ComposerScriptRunConfiguration> {
  @Override
  @NotNull
  public ConfigurationFactory getConfigurationFactory() {
    final ConfigurationFactory factory = ComposerScriptRunConfigurationType.getInstance().getFactory();
    return factory;
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull final ComposerScriptRunConfiguration configuration,
                                                  @NotNull final ConfigurationContext context,
                                                  @NotNull final Ref<PsiElement> sourceElement) {
    // Returning false tells the platform that this producer offers no configuration for a context
    // that is not on a script.
    final @Nullable ComposerScriptRunConfigurationSettings fromContext = createConfigurationSettingsFromContext(context);
    if (null == fromContext) {
      return false;
    }
    final ComposerScriptRunConfigurationSettings fromConfiguration = configuration.getSettings();
    fromConfiguration.setPathToComposerJson(fromContext.getPathToComposerJson());
    fromConfiguration.setScript(fromContext.getScript());
    // The configuration takes the script's name, so a caret on the "test" script yields a
    // configuration called test.
    configuration.setName(fromContext.getScript());
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull final ComposerScriptRunConfiguration configuration,
                                            @NotNull final ConfigurationContext context) {
    final ComposerScriptRunConfigurationSettings fromConfiguration = configuration.getSettings();
    final @Nullable ComposerScriptRunConfigurationSettings fromContext = createConfigurationSettingsFromContext(context);
    if (null == fromContext) {
      return false;
    }
    // Only the path and the script are compared, so a configuration with extra command-line
    // parameters still matches the same location.
    if (!Objects.equals(fromContext.getPathToComposerJson(), fromConfiguration.getPathToComposerJson())) {
      return false;
    }
    if (!Objects.equals(fromContext.getScript(), fromConfiguration.getScript())) {
      return false;
    }
    return true;
  }

  @Nullable
  private static ComposerScriptRunConfigurationSettings createConfigurationSettingsFromContext(@NotNull final ConfigurationContext context) {
    final Location<?> location = context.getLocation();
    if (!(location instanceof PsiLocation<?>)) {
      return null;
    }
    final PsiElement element = location.getPsiElement();
    final String composerJsonPath = getContainingComposerJsonPath(element);
    if (composerJsonPath == null) {
      return null;
    }

    // Passing false includes the element itself, so a caret that is directly on a property is
    // accepted.
    final JsonProperty scriptProperty = PsiTreeUtil.getParentOfType(element, JsonProperty.class, false);
    final String scriptName = ComposerConfigUtils.getScriptName(scriptProperty);
    // A null script name means the property is not treated as a script, and no configuration is
    // offered.
    if (scriptName == null) {
      return null;
    }

    final ComposerScriptRunConfigurationSettings settings = new ComposerScriptRunConfigurationSettings();
    settings.setScript(scriptName);
    settings.setPathToComposerJson(composerJsonPath);
    return settings;
  }

  @Nullable
  private static String getContainingComposerJsonPath(@NotNull final PsiElement element) {
    final VirtualFile composerJson = ComposerConfigUtils.getContainingComposerJsonFile(element);
    if (composerJson == null) {
      return null;
    }
    // This VFS path string is stored and later compared verbatim with the configuration's stored
    // path.
    return composerJson.getPath();
  }
}
