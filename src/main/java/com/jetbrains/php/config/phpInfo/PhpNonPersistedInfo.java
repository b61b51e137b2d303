/*
 * Holds a map of configuration option names to values, returned beside PhpInfo as the second
 * element of the pair that PhpInfoUtil parses.
 */
package com.jetbrains.php.config.phpInfo;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Holds php.ini configuration options that are not persisted
 */
public class PhpNonPersistedInfo {
  @NotNull
  private Map<String, String> myConfigurationOptions = new HashMap<>();

  public PhpNonPersistedInfo(@NotNull final Map<String, String> configurationOptions) {
    // The caller's map is kept without copying, so later changes to it show through the getter.
    myConfigurationOptions = configurationOptions;
  }

  @NotNull
  public Map<String, String> getConfigurationOptions() {
    return myConfigurationOptions;
  }
}
