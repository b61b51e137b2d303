/*
 * Registers Joomla in the PHP framework settings by supplying the localized title and a
 * JoomlaConfigurable for the project it is given.
 */
package com.jetbrains.php.joomla.settings;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.frameworks.PhpFrameworkConfigurable;
import com.jetbrains.php.frameworks.PhpFrameworkConfigurableProvider;
import com.jetbrains.php.joomla.JoomlaBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JoomlaConfigurableProvider implements PhpFrameworkConfigurableProvider {
  @Nls
  @NotNull
  public String getName() {
    return JoomlaBundle.message("joomla.title");
  }

  @NotNull
  public PhpFrameworkConfigurable createConfigurable(@NotNull Project project) {
    // A new configurable is built on each call and bound to the given project.
    return new JoomlaConfigurable(project);
  }
}
