/*
 * Defines a callback interface, found through the extension point named below, whose single method
 * receives the project whose interpreters were updated.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface PhpInterpretersStateListener {
  ExtensionPointName<PhpInterpretersStateListener> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.config.interpreters.PhpInterpretersStateListener");

  void onInterpretersUpdate(@NotNull Project project);
}
