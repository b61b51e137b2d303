/*
 * Holds the PHP CS Fixer inspection's settings and builds the tool command line from them. The
 * public fields are the settings: the coding standard, a config path used only when the standard
 * is Custom, and the risky-rules switch. getCommandLineOptions always puts "fix" and then the file
 * path first, and lets the caller choose whether to add --dry-run.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.tools.quality.QualityToolAnnotator;
import com.jetbrains.php.tools.quality.QualityToolValidationInspection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class PhpCSFixerValidationInspection extends QualityToolValidationInspection implements CleanupLocalInspectionTool {

  public static final String DISPLAY_NAME = "PHP CS Fixer Validation";

  @NlsSafe
  public String CODING_STANDARD = "PSR2";
  public String CUSTOM_RULESET_PATH = "";
  public boolean ALLOW_RISKY_RULES = false;

  public JComponent createOptionsPanel() {
    PhpCSFixerOptionsPanel optionsPanel = new PhpCSFixerOptionsPanel(this);
    optionsPanel.init();
    return optionsPanel.getOptionsPanel();
  }

  @NotNull
  @Override
  protected QualityToolAnnotator getAnnotator() {
    return PhpCSFixerAnnotatorProxy.INSTANCE;
  }

  @NlsSafe
  @Override
  public String getToolName() {
    return "PHP CS Fixer";
  }

  public List<String> getCommandLineOptions(@NotNull String filePath, boolean dryRun, @NotNull Project project) {
    String standard;
    List<String> options = new ArrayList<>();
    options.add("fix");
    options.add(filePath);
    // The custom path may be swapped for a remotely mapped path before use; with no mapping,
    // Custom and /p/.php_cs give --config=/p/.php_cs.
    if ("Custom".equals(CODING_STANDARD)) {
      standard = QualityToolAnnotator.updateIfRemoteMappingExists(CUSTOM_RULESET_PATH, project, PhpCSFixerQualityToolType.INSTANCE);
      options.add("--config=" + standard);
    }
    else if (!StringUtil.isEmpty(CODING_STANDARD)) {
      // PSR2 yields --rules=@PSR2; an empty standard adds neither --rules nor --config.
      options.add("--rules=@" + CODING_STANDARD);
    }
    if (dryRun) {
      options.add("--dry-run");
    }
    options.add("--diff");
    options.add("--format=xml");
    options.add("-vv");
    // For Custom no --allow-risky flag is added; otherwise ALLOW_RISKY_RULES becomes yes or no.
    if (!"Custom".equals(CODING_STANDARD)) {
      options.add("--allow-risky=" + (ALLOW_RISKY_RULES ? "yes" : "no"));
    }
    return options;
  }
}
