/*
 * Declares the Rector run configuration type, giving its id, localized display name (reused as the
 * description) and icon. It hands out a single factory bound to this type, and getInstance looks
 * up the registered instance so the producer can reach that factory.
 */
package com.jetbrains.php.rector.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.jetbrains.php.rector.RectorBundle;

import icons.RectorIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class RectorRunConfigurationType implements ConfigurationType {

  /**
   * Returned by getId and used by the platform to identify this configuration type.
   */
  static final String ID = "RectorRunConfigurationType";

  @Override
  public @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getDisplayName() {
    return RectorBundle.message("rector.run.config.name");
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getConfigurationTypeDescription() {
    return getDisplayName();
  }

  @Override
  public Icon getIcon() {
    return RectorIcons.Rector;
  }

  @Override
  public @NotNull String getId() {
    return ID;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // A new array with a new factory is built on every call.
    return new RectorRunConfigurationFactory[]{new RectorRunConfigurationFactory(this)};
  }

  public static RectorRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(RectorRunConfigurationType.class);
  }
}
