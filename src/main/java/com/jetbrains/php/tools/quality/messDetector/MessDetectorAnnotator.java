/*
 * Builds the argument list for a Mess Detector run and supplies the parser for its output. Callers
 * reach it through the shared INSTANCE; returning null from getOptions signals that no argument
 * list could be built.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolAnnotator;
import com.jetbrains.php.tools.quality.QualityToolAnnotatorInfo;
import com.jetbrains.php.tools.quality.QualityToolConfiguration;
import com.jetbrains.php.tools.quality.QualityToolMessageProcessor;
import com.jetbrains.php.tools.quality.QualityToolType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessDetectorAnnotator extends QualityToolAnnotator<MessDetectorValidationInspection> {

  static final MessDetectorAnnotator INSTANCE = new MessDetectorAnnotator();

  @NotNull
  @Override
  protected QualityToolType getQualityToolType() {
    return MessDetectorQualityToolType.INSTANCE;
  }

  @Nullable
  @Override
  protected List<String> getOptions(@Nullable String filePath,
                                    @NotNull MessDetectorValidationInspection inspection,
                                    @Nullable InspectionProfile profile,
                                    @NotNull Project project) {
    // Callers must pass a file path; with assertions disabled a null path would simply be added to
    // the list.
    assert filePath != null;

    // Arguments go in a fixed order: file path, the "xml" report format, then the inspection's
    // ruleset string, e.g. [path, "xml", rulesets].
    List<String> params = new ArrayList<>();
    params.add(filePath);
    params.add("xml");

    QualityToolConfiguration configuration = getConfiguration(project, inspection);
    // Without a configuration for this project and inspection, null is returned instead of a list.
    if (configuration == null) {
      return null;
    }

    String enabledOptions = inspection.getRuleSetsOption(configuration.getInterpreterId(), project);
    // An empty ruleset string also yields null, so no argument list is produced without at least
    // one ruleset.
    if (enabledOptions.isEmpty()) {
      return null;
    }
    params.add(enabledOptions);

    return params;
  }

  @Override
  protected QualityToolMessageProcessor createMessageProcessor(@NotNull QualityToolAnnotatorInfo collectedInfo) {
    // Each call creates a new processor bound to the collected info.
    return new MessDetectorMessageProcessor(collectedInfo);
  }
}
