/*
 * Supplies the PHP CS Fixer specifics that the generic quality tool annotator needs to run the
 * tool on a file. Options come from the validation inspection's settings, and the working
 * directory follows the custom ruleset when one is chosen. Every run gets a fixed environment
 * variable. Output is parsed by a PhpCSFixerMessageProcessor built from the collected run info.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathUtil;
import com.jetbrains.php.tools.quality.QualityToolAnnotator;
import com.jetbrains.php.tools.quality.QualityToolAnnotatorInfo;
import com.jetbrains.php.tools.quality.QualityToolMessageProcessor;
import com.jetbrains.php.tools.quality.QualityToolType;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSFixerAnnotatorProxy extends QualityToolAnnotator<PhpCSFixerValidationInspection> {

  /**
   * Shared stateless instance; per-run data arrives through method parameters, so one object can
   * serve all runs.
   */
  public static final PhpCSFixerAnnotatorProxy INSTANCE = new PhpCSFixerAnnotatorProxy();

  @Override
  protected @NotNull QualityToolType getQualityToolType() {
    return PhpCSFixerQualityToolType.INSTANCE;
  }

  @Override
  protected @Nullable List<String> getOptions(@Nullable String filePath,
                                              @NotNull PhpCSFixerValidationInspection inspection,
                                              @Nullable InspectionProfile profile,
                                              @NotNull Project project) {
    // Command-line options are built for a concrete file, so a null path is treated as a broken
    // precondition rather than a case to handle.
    assert filePath != null;
    return inspection.getCommandLineOptions(filePath, true, project);
  }

  @Override
  protected String getWorkingDir(@NotNull Project project, @NotNull PhpCSFixerValidationInspection inspection) {
    // With the "Custom" standard and ruleset path "/p/conf/.php_cs", the tool runs in "/p/conf",
    // so relative paths in the config resolve from there. An empty path, or any other standard,
    // falls back to the project base path.
    return "Custom".equals(inspection.CODING_STANDARD) && StringUtil.isNotEmpty(inspection.CUSTOM_RULESET_PATH) ?
           PathUtil.getParentPath(inspection.CUSTOM_RULESET_PATH) : project.getBasePath();
  }

  @Override
  protected Map<String, String> getEnvironment() {
    // Every run sets PHP_CS_FIXER_FUTURE_MODE to "1"; the map is immutable, so callers cannot add
    // to it.
    return Map.of("PHP_CS_FIXER_FUTURE_MODE", "1");
  }

  @Override
  protected QualityToolMessageProcessor createMessageProcessor(@NotNull QualityToolAnnotatorInfo collectedInfo) {
    return new PhpCSFixerMessageProcessor(collectedInfo);
  }
}
