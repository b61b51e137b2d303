package com.jetbrains.php.debug.connection;

import org.jetbrains.annotations.NotNull;

/**
 * Extracts a file path from the given parameter.
 */
public interface PhpDebugPathExtractor {
  /**
   * Must return a non-null path for every parameter given.
   */
  @NotNull
  String extractPath(@NotNull final String xmlParam);
}
