/*
 * Adapts a configuration tied to an interpreter id to the interpreter-based config interface. The
 * name is looked up through the project's interpreter manager, and attempts to set a name are
 * dropped.
 */
package com.jetbrains.php.testFramework.ui;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.PhpInterpreterBasedConfig;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkDependentConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFrameworkBySdkConfig implements PhpInterpreterBasedConfig {
  private final Project myProject;
  private final PhpSdkDependentConfiguration mySdkDependentConfig;

  public PhpTestFrameworkBySdkConfig(@NotNull Project project, @NotNull PhpSdkDependentConfiguration config) {
    myProject = project;
    mySdkDependentConfig = config;
  }

  @Nullable
  @Override
  public String getInterpreterName() {
    // The name is looked up again on each call from the stored interpreter id. It may be null when
    // the manager finds no matching name.
    return PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterName(mySdkDependentConfig.getInterpreterId());
  }

  /**
   * Does nothing: the interpreter comes from the wrapped configuration's id, so a name passed here
   * is discarded.
   */
  @Override
  public void setInterpreterName(@Nullable String interpreterName) {
  }
}
