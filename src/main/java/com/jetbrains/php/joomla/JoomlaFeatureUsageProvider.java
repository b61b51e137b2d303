/*
 * Reports Joomla to PHP framework usage statistics under the fixed name "Joomla", counting a
 * project as using it when its Joomla settings service says integration is enabled.
 */
package com.jetbrains.php.joomla;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.frameworks.PhpFrameworkUsageProvider;
import com.jetbrains.php.joomla.settings.JoomlaDataService;

import org.jetbrains.annotations.NotNull;

public class JoomlaFeatureUsageProvider implements PhpFrameworkUsageProvider {

  @NotNull
  @Override
  public String getName() {
    return "Joomla";
  }

  @Override
  public boolean isEnabled(@NotNull Project project) {
    return JoomlaDataService.getInstance(project).isEnabled();
  }
}
