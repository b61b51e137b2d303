/*
 * Binds the generic add-to-ignored action to PHP_CodeSniffer by returning its quality tool type
 * for any project.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolAddToIgnoredAction;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;

public class PhpCSAddToIgnoredAction extends QualityToolAddToIgnoredAction {
  @Override
  protected @NotNull QualityToolType<PhpCSConfiguration> getQualityToolType(Project project) {
    return PhpCSQualityToolType.INSTANCE;
  }
}
