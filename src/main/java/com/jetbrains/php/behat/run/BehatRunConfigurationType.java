/*
 * Registers the Behat run configuration type with its id, localized name and description, and an
 * icon loaded lazily on first use. Because it is DumbAware, it stays available while indexes are
 * being built. Each template configuration it creates is a BehatRunConfiguration with an empty
 * name.
 */
package com.jetbrains.php.behat.run;

import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.SimpleConfigurationType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.jetbrains.php.behat.BehatBundle;

import icons.BehatIcons;

import org.jetbrains.annotations.NotNull;

public final class BehatRunConfigurationType extends SimpleConfigurationType implements DumbAware {

  public BehatRunConfigurationType() {
    super("PhpBehatConfigurationType",
          BehatBundle.message("php.behat.run.display.name"),
          BehatBundle.message("php.behat.run.description"),
          NotNullLazyValue.createValue(() -> BehatIcons.Behat));
  }

  public static BehatRunConfigurationType getInstance() {
    // Looks up the registered instance rather than creating a new one.
    return ConfigurationTypeUtil.findConfigurationType(BehatRunConfigurationType.class);
  }

  @NotNull
  @Override
  public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
    return new BehatRunConfiguration(project, this, "");
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.PhpBehatConfigurationType";
  }
}
