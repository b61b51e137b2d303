/*
 * Sets Mess Detector up from a project's Composer data. It hands the phpmd/phpmd package and the
 * bin/phpmd script path (with .bat on Windows) to the base class. It applies rulesets found in
 * phpmd.xml or phpmd.xml.dist at the project root, or listed in the Composer config. Every ruleset
 * change goes through modifyRulesetInspectionSetting, which either enables a built-in option or
 * appends to the inspection's customRulesets. checkComposerScriptsLeaves pulls a ruleset argument
 * out of a Composer script string that calls phpmd.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.google.gson.JsonElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.tools.quality.QualityToolConfigurationManager;
import com.jetbrains.php.tools.quality.QualityToolsComposerConfig;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class MessDetectorComposerConfig extends QualityToolsComposerConfig<MessDetectorConfiguration, MessDetectorValidationInspection> {
  @NonNls
  private static final String PACKAGE = "phpmd/phpmd";
  /**
   * The .bat suffix is fixed once, at class load, from the running OS.
   */
  @NonNls private static final String RELATIVE_PATH = "bin/phpmd" + (SystemInfo.isWindows ? ".bat" : "");
  @NonNls private static final String PHPMD_XML = "phpmd.xml";

  public MessDetectorComposerConfig() {
    super(PACKAGE, RELATIVE_PATH);
  }

  @Override
  @NotNull
  public QualityToolConfigurationManager<MessDetectorConfiguration> getConfigurationManager(@NotNull Project project) {
    MessDetectorConfigurationManager instance = MessDetectorConfigurationManager.getInstance(project);
    return instance;
  }


  @Override
  protected boolean applyRulesetFromRoot(@NotNull Project project) {
    // phpmd.xml takes priority; phpmd.xml.dist is only looked for when phpmd.xml is absent.
    VirtualFile customRulesetFile = detectCustomRulesetFile(project.getBaseDir(), PHPMD_XML);
    if (customRulesetFile == null) {
      customRulesetFile = detectCustomRulesetFile(project.getBaseDir(), PHPMD_XML + ".dist");
    }
    if (customRulesetFile != null) {
      final RulesetDescriptor ruleset = MessDetectorRulesetAnalyzer.readRulesetFile(customRulesetFile.getPath(), customRulesetFile);
      // The ruleset is read once, before the lambda, and the modification result becomes the
      // return value.
      return modifyRulesetInspectionSetting(project, inspection -> inspection.customRulesets.add(ruleset));
    }
    return false;
  }

  @Override
  protected boolean applyRulesetFromComposer(@NotNull Project project, MessDetectorConfiguration settings) {
    final String configPath = ComposerDataService.getInstance(project).getConfigPath();
    // refreshAndFindFileByPath refreshes the virtual file system first, so a config written to
    // disk outside the IDE is still found; if none is found, nothing changes and false is
    // returned.
    VirtualFile config = LocalFileSystem.getInstance().refreshAndFindFileByPath(configPath);
    if (config == null) {
      return false;
    }
    boolean rulesetChanged = false;
    String ruleset = getRuleset(config);
    if (!StringUtil.isEmpty(ruleset)) {
      // The value is split on commas, e.g. "a,rules.xml": a piece listed in RULESET_OPTIONS
      // enables that built-in option, and any other piece is looked up as a file starting from the
      // config's directory.
      for (String rule : StringUtil.split(ruleset, ",")) {
        if (ArrayUtil.contains(rule, MessDetectorValidationInspection.RULESET_OPTIONS)) {
          rulesetChanged = modifyRulesetInspectionSetting(project, inspection -> inspection.setRulesetOptionValue(rule, true));
          continue;
        }
        VirtualFile customRulesetFile = detectCustomRulesetFile(config.getParent(), rule);
        if (customRulesetFile != null) {
          // Here the ruleset file is read inside the lambda, only when the modification runs.
          rulesetChanged = modifyRulesetInspectionSetting(project, inspection ->
            inspection.customRulesets.add(MessDetectorRulesetAnalyzer.readRulesetFile(customRulesetFile.getPath(), customRulesetFile)));
        }
      }
    }
    return rulesetChanged;
  }

  @Override
  protected boolean checkRulesetFile(VirtualFile file) {
    // Whether a file holds a ruleset is decided by the options panel's XML check.
    return MessDetectorOptionsPanel.containsRulesetXml(file);
  }

  @Override
  protected void checkComposerScriptsLeaves(JsonElement element, Ref<String> result) {
    // Only strings mentioning phpmd are examined. They are split on single spaces, and strings
    // with fewer than four words are ignored.
    final String string = element.getAsString();
    if (string != null && string.contains("phpmd")) {
      final List<String> args = StringUtil.split(string, " ");
      if (args.size() >= 4) {
        // If the first word is the phpmd script, the ruleset is the fourth word, otherwise the
        // fifth. For example, "vendor/bin/phpmd src text rules.xml" gives index 3, so "rules.xml".
        // "php vendor/bin/phpmd src xml" gives index 4, which is not below size 4, so nothing is
        // set.
        int index = (StringUtil.endsWith(args.get(0), "phpmd") || StringUtil.endsWith(args.get(0), "phpmd.bat")) ? 3 : 4;
        if (index < args.size()) {
          result.set(args.get(index));
        }
      }
    }
  }

  @Override
  protected ComposerLogMessageBuilder.Settings getQualityToolsInspectionSettings() {
    return ComposerLogMessageBuilder.Settings.MESS_DETECTOR_INSPECTION;
  }

  @Override
  public String getQualityInspectionShortName() {
    // The inspection short name comes from the tool type's inspection id.
    return MessDetectorQualityToolType.INSTANCE.getInspectionId();
  }

  @Override
  public ComposerLogMessageBuilder.Settings getSettings() {
    return ComposerLogMessageBuilder.Settings.MESS_DETECTOR;
  }

}
