/*
 * Shared base for the PhpSpec type providers, giving them one check of whether PhpSpec support is
 * turned on for a project.
 */
package com.jetbrains.php.phpspec.resolve.type;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider3;
import com.jetbrains.php.phpspec.PhpSpecSettingsManager;

import org.jetbrains.annotations.NotNull;

public abstract class PhpSpecBaseTypeProvider implements PhpTypeProvider3 {

  protected static boolean isEnabled(@NotNull Project project) {
    return PhpSpecSettingsManager.getInstance(project).isEnabled();
  }
}
