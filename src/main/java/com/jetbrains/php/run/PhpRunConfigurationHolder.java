/*
 * Lets code reach both the run configuration and its typed settings through one handle.
 */
package com.jetbrains.php.run;

import org.jetbrains.annotations.NotNull;

public interface PhpRunConfigurationHolder<S> {
  @NotNull PhpRunConfiguration<S> getRunConfiguration();
  
  @NotNull S getSettings();
}
