/*
 * Settings contract for run configurations whose working directory can be read and rewritten,
 * including by rename refactorings.
 */
package com.jetbrains.php.run;

import org.jetbrains.annotations.Nullable;

public interface PhpRunConfigurationSettings {
  
  @Nullable
  String getWorkingDirectory();

  void setWorkingDirectory(@Nullable String value);
}
