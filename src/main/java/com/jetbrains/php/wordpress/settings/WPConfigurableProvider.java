/*
 * Gives the PHP frameworks settings a WordPress entry: a localized name from the bundle and, for
 * each project it is asked about, a new WPConfigurable that edits that project's WordPress
 * settings.
 */
package com.jetbrains.php.wordpress.settings;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.frameworks.PhpFrameworkConfigurable;
import com.jetbrains.php.frameworks.PhpFrameworkConfigurableProvider;
import com.jetbrains.php.wordpress.WPBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class WPConfigurableProvider implements PhpFrameworkConfigurableProvider {
  @Nls
  @NotNull
  @Override
  public String getName() {
    return WPBundle.message("wp.title");
  }

  @NotNull
  @Override
  public PhpFrameworkConfigurable createConfigurable(@NotNull final Project project) {
    return new WPConfigurable(project);
  }
}
