/*
 * Describes a settings form bound to one test framework configuration. Implementers supply the
 * configuration and the last detected version, while the defaults take the display name and help
 * topic from the configuration's framework type. A description is added only for configurations
 * kept at project level.
 */
package com.jetbrains.php.testFramework.ui;

import com.intellij.openapi.options.Configurable;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.ui.PhpConfigurableWithDescription;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpTestFrameworkConfigurableForm<C extends PhpTestFrameworkConfiguration> extends PhpConfigurableWithDescription, Configurable {
  @Override
  default @Nls String getDisplayName() {
    // Every default here reads through getConfiguration, so an implementer must have the
    // configuration available whenever the settings UI asks for these texts.
    return getConfiguration().getFrameworkType().getDisplayName();
  }

  @Override
  default @Nullable String getHelpTopic() {
    return getConfiguration().getFrameworkType().getHelpTopic();
  }

  @NotNull
  C getConfiguration();

  @Nullable
  String getLastDetectedVersion();

  @Override
  default @Nullable @Nls String getDescription() {
    // Configurations that are not project level get no description, so null is returned.
    if (getConfiguration().isProjectLevel()) {
      return  PhpBundle.message("php.test.framework.project.level");
    } else {
      return null;
    }
  }
}
