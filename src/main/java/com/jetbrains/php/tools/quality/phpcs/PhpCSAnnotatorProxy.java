/*
 * Runs PHP_CodeSniffer for the annotator. It builds the command line from the PhpCS inspection
 * settings, picks a working directory, filters files by extension and hands the XML report to a
 * PhpCS message processor. getOptions and getWorkingDir both pass a Custom ruleset path through
 * the remote mapping, so the standard argument and the directory come from the same path. One
 * shared INSTANCE is used.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;
import com.jetbrains.php.tools.quality.QualityToolAnnotator;
import com.jetbrains.php.tools.quality.QualityToolAnnotatorInfo;
import com.jetbrains.php.tools.quality.QualityToolMessageProcessor;
import com.jetbrains.php.tools.quality.QualityToolType;
import com.jetbrains.php.tools.quality.QualityToolValidationInspection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSAnnotatorProxy extends QualityToolAnnotator<PhpCSValidationInspection> {
  public final static PhpCSAnnotatorProxy INSTANCE = new PhpCSAnnotatorProxy();

  @Override
  @Nullable
  protected List<String> getOptions(@Nullable String filePath,
                                    @NotNull PhpCSValidationInspection inspection,
                                    @Nullable InspectionProfile profile,
                                    @NotNull Project project) {
    // A file path is required; it becomes the first parameter.
    assert filePath != null;
    @NonNls List<String> params = new ArrayList<>();
    params.add(filePath);
    // -n makes PHP_CodeSniffer leave warnings out of the report.
    if (inspection.IGNORE_WARNINGS) {
      //noinspection SpellCheckingInspection
      params.add("-n");
    }
    // CODING_STANDARD must not be null, because isEmpty is called on it. An empty value adds no
    // flag. Custom becomes the mapped ruleset path, giving --standard=/p/ruleset.xml, and a name
    // such as PSR2 gives --standard=PSR2.
    if (!inspection.CODING_STANDARD.isEmpty()) {
      String codingStandard = inspection.CODING_STANDARD;
      if ("Custom".equals(codingStandard)) {
        codingStandard = updateIfRemoteMappingExists(inspection.CUSTOM_RULESET_PATH, project, getQualityToolType());
      }
      params.add("--standard=" + codingStandard);
    }
    // Only when enabled and non-empty, this adds three separate arguments: --runtime-set,
    // installed_paths and the paths string.
    if (inspection.USE_INSTALLED_PATHS && !StringUtil.isEmpty(inspection.INSTALLED_PATHS)) {
      params.add("--runtime-set");
      params.add("installed_paths");
      params.add(inspection.INSTALLED_PATHS);
    }

    params.add("--encoding=utf-8");
    params.add("--report=xml");
    // The extensions setting goes in as a single ready-made argument, last in the list.
    params.add(inspection.getExtensions());
    return params;
  }

  @Override
  protected String getWorkingDir(@NotNull Project project, @NotNull PhpCSValidationInspection inspection) {
    String workingDirectory = project.getBasePath();
    // For Custom, a ruleset that isCodingStandardFile accepts means running from its parent
    // folder; otherwise the mapped path itself is used as the directory.
    if (!inspection.CODING_STANDARD.isEmpty() && "Custom".equals(inspection.CODING_STANDARD)) {
      String rulesetPath = updateIfRemoteMappingExists(inspection.CUSTOM_RULESET_PATH, project, getQualityToolType());
      workingDirectory = PhpCSCustomRulesSetupDialog.isCodingStandardFile(rulesetPath) ? PathUtil.getParentPath(rulesetPath) : rulesetPath;
    }
    return workingDirectory;
  }

  @Override
  protected boolean isFileSuitable(@NotNull PsiFile file, @NotNull QualityToolValidationInspection inspection) {
    final String extension = PathUtil.getFileExtension(file.getVirtualFile().getPath());
    // getExtensions is a String, so this is a substring test on it; a file with no extension is
    // never suitable.
    return extension != null && ((PhpCSValidationInspection)inspection).getExtensions().contains(extension);
  }

  @NotNull
  @Override
  protected QualityToolType getQualityToolType() {
    return PhpCSQualityToolType.INSTANCE;
  }

  @Override
  protected QualityToolMessageProcessor createMessageProcessor(@NotNull QualityToolAnnotatorInfo collectedInfo) {
    final PhpCSValidationInspection inspection = (PhpCSValidationInspection)collectedInfo.getInspection();
    // SHOW_SNIFF_NAMES is read from the inspection carried in the collected info each time a
    // processor is created.
    return new PhpCSXmlMessageProcessor(collectedInfo, inspection.SHOW_SNIFF_NAMES);
  }
}
