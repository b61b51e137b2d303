/*
 * Project settings page for Blade template debugging: it binds the shared template-debug settings
 * UI to the project's BladeDebugStateService and takes its title from the Blade message bundle.
 */
package com.jetbrains.php.blade.debug;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.blade.BladeBundle;
import com.jetbrains.php.debug.template.PhpTemplateDebugConfigurable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class BladeDebugConfigurable extends PhpTemplateDebugConfigurable {

  public BladeDebugConfigurable(@NotNull Project project) {
    super(project, BladeDebugStateService.getInstance(project));
  }

  @Override
  public @Nls String getDisplayName() {
    return BladeBundle.message("blade.debug");
  }
}
