/*
 * Registers the project settings page for PHP_CodeSniffer by binding the shared quality-tool
 * settings form to the PhpCSQualityToolType singleton, with scrolling turned off through
 * Configurable.NoScroll.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolProjectConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;

public class PhpCSConfigurable extends QualityToolProjectConfigurableForm implements Configurable.NoScroll {
  public PhpCSConfigurable(@NotNull Project project) {
    super(project);
  }

  @Override
  protected QualityToolType<PhpCSConfiguration> getQualityToolType() {
    return PhpCSQualityToolType.INSTANCE;
  }
}
