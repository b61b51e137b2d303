/*
 * Binds the shared add-to-ignored action to PHP CS Fixer by always returning the tool type
 * singleton, whatever project is passed in.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolAddToIgnoredAction;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;

public class PhpCSFixerAddToIgnoredAction extends QualityToolAddToIgnoredAction {

  @Override
  protected @NotNull QualityToolType<PhpCSFixerConfiguration> getQualityToolType(Project project) {
    return PhpCSFixerQualityToolType.INSTANCE;
  }
}
