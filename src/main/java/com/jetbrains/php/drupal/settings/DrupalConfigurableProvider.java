/*
 * Registers Drupal as a PHP framework in the settings, supplying its localized title and building
 * a DrupalConfigurable for a given project.
 */
package com.jetbrains.php.drupal.settings;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.frameworks.PhpFrameworkConfigurable;
import com.jetbrains.php.frameworks.PhpFrameworkConfigurableProvider;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DrupalConfigurableProvider implements PhpFrameworkConfigurableProvider {

  @Override
  @Nls
  @NotNull
  public String getName() {
    return DrupalBundle.message("drupal.title");
  }

  @NotNull
  @Override
  public PhpFrameworkConfigurable createConfigurable(@NotNull Project project) {
    // Creates a new configurable on every call, bound to the project passed in.
    return new DrupalConfigurable(project);
  }

}
