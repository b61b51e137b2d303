/*
 * Binds the shared add-to-ignored action to Mess Detector; the project argument is not used and
 * the singleton tool type is always returned.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolAddToIgnoredAction;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;

public class MessDetectorAddToIgnoredAction extends QualityToolAddToIgnoredAction {
  @NotNull
  protected QualityToolType<MessDetectorConfiguration> getQualityToolType(Project project) {
    return MessDetectorQualityToolType.INSTANCE;
  }
}
