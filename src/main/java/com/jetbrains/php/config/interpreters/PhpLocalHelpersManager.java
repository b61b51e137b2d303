/*
 * Supplies helper scripts for local interpreters through one shared instance. Scripts are resolved
 * as local files by name alone, so `resourceHolder` is ignored, and `update` does nothing because
 * local files need no syncing.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.run.PhpExecutionUtil;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLocalHelpersManager extends PhpSdkHelpersManager {

  /**
   * Eagerly created singleton; the class holds no fields, so sharing it across projects carries no
   * state.
   */
  private static final PhpLocalHelpersManager ourInstance = new PhpLocalHelpersManager();

  public static PhpLocalHelpersManager getInstance() {
    return ourInstance;
  }

  @Override
  @Nullable
  public String getHelperScript(@NotNull String scriptName, @NotNull Class<?> resourceHolder) throws ExecutionException {
    // Returns the absolute-or-relative path of the bundled helper file as `PhpExecutionUtil`
    // resolves it from `scriptName`.
    return PhpExecutionUtil.getHelperScriptFile(scriptName).getPath();
  }

  @Override
  public void update(@NotNull Project project, @Nullable JComponent parent) throws ExecutionException, InterruptedException {
  }
}
