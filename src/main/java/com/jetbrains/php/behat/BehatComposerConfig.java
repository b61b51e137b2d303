/*
 * Describes Behat to the shared PHP test-framework Composer support. It names the package to
 * detect, the path of its runner script built from that package name, the default behat.yml config
 * name and the Behat run configuration type.
 */
package com.jetbrains.php.behat;

import com.intellij.execution.configurations.ConfigurationType;
import com.jetbrains.php.behat.run.BehatRunConfigurationType;
import com.jetbrains.php.testFramework.PhpTestFrameworkComposerConfig;

import org.jetbrains.annotations.NotNull;

public class BehatComposerConfig extends PhpTestFrameworkComposerConfig {

  private static final String PACKAGE = "behat/behat";
  private static final String RELATIVE_PATH = PACKAGE + "/bin/behat";

  public BehatComposerConfig() {
    super(BehatFrameworkType.getInstance(), PACKAGE, RELATIVE_PATH);
  }

  @NotNull
  @Override
  protected String getDefaultConfigName() {
    return "behat.yml";
  }

  @NotNull
  @Override
  protected ConfigurationType getConfigurationType() {
    return BehatRunConfigurationType.getInstance();
  }
}
