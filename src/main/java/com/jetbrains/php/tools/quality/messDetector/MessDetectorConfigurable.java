/*
 * Project settings page for Mess Detector. The shared form base receives the project, and this
 * class supplies the tool type and the help topic; Configurable.NoScroll tells the platform not to
 * wrap the page in a scroll pane.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolProjectConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;

public class MessDetectorConfigurable extends QualityToolProjectConfigurableForm implements Configurable.NoScroll {
  public MessDetectorConfigurable(@NotNull Project project) {
    super(project);
  }

  @Override
  public String getHelpTopic() {
    return "settings.mess.detector";
  }

  @Override
  protected QualityToolType<MessDetectorConfiguration> getQualityToolType() {
    return MessDetectorQualityToolType.INSTANCE;
  }
}
