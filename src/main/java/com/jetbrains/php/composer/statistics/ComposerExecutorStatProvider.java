package com.jetbrains.php.composer.statistics;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * For internal use only, please do not use it anywhere
 */
@ApiStatus.Internal
public interface ComposerExecutorStatProvider {
  /**
   * Implemented by composer executions to supply details for the executor statistics event.
   */
  boolean isConfigured();

  boolean isDefault();

  /**
   * Null by default, which leaves interpreterType out of the event.
   */
  default @Nullable String getRemoteInterpreterType(@NotNull Project project) {
    return null;
  }
}
