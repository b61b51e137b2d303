/*
 * Detects how a project configures PHP CS Fixer through Composer and copies that choice into the
 * validation inspection. A ruleset is taken first from a known config file in the project root.
 * Otherwise it comes from a "--rules=" or "--config=" argument found in Composer scripts that call
 * php-cs-fixer. Both paths end in applyRuleset, which writes the coding standard and custom
 * ruleset path together. canBeEnabled also requires the current profile's inspection to already
 * hold a non-empty standard.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.google.gson.JsonElement;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.tools.quality.QualityToolConfigurationManager;
import com.jetbrains.php.tools.quality.QualityToolsComposerConfig;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSFixerComposerConfig extends QualityToolsComposerConfig<PhpCSFixerConfiguration, PhpCSFixerValidationInspection> {
  @NonNls private static final String PACKAGE = "friendsofphp/php-cs-fixer";
  /**
   * The executable's path inside the Composer vendor directory; on Windows it becomes
   * "bin/php-cs-fixer.bat".
   */
  @NonNls private static final String RELATIVE_PATH = "bin/php-cs-fixer" + (SystemInfo.isWindows ? ".bat" : "");
  private static final String SEPARATOR = "=";
  @NonNls private static final String RULES = "--rules";
  @NonNls private static final String CONFIG = "--config";

  public PhpCSFixerComposerConfig() {
    super(PACKAGE, RELATIVE_PATH);
  }


  @Override
  protected ComposerLogMessageBuilder.Settings getQualityToolsInspectionSettings() {
    return ComposerLogMessageBuilder.Settings.CS_FIXER_INSPECTION;
  }

  @Override
  public String getQualityInspectionShortName() {
    return PhpCSFixerQualityToolType.INSTANCE.getInspectionId();
  }

  @Override
  @NotNull
  public QualityToolConfigurationManager<PhpCSFixerConfiguration> getConfigurationManager(@NotNull Project project) {
    return PhpCSFixerConfigurationManager.getInstance(project);
  }

  @Override
  protected boolean applyRulesetFromRoot(@NotNull Project project) {
    // Config file names are tried in array order. The first one found decides the result, and the
    // remaining names are not checked.
    for (String configFileName : PhpCSFixerCustomRulesSetupDialog.PHP_CS_CONFIG) {
      final VirtualFile customRulesetFile = detectCustomRulesetFile(project.getBaseDir(), configFileName);
      if (null != customRulesetFile) {
        final String path = customRulesetFile.getPath();
        return modifyRulesetInspectionSetting(project, tool -> applyRuleset(tool, "Custom", path));
      }
    }
    return false;
  }

  @Override
  protected boolean checkRulesetFile(VirtualFile customRulesetFile) {
    return PhpCSFixerCustomRulesSetupDialog.isCodingStandardFile(customRulesetFile.getPath());
  }

  @Override
  protected boolean applyRulesetFromComposer(@NotNull Project project, PhpCSFixerConfiguration configuration) {
    // Nothing is applied unless composer.json exists on disk. The refresh makes a file created
    // outside the IDE visible here.
    final String configPath = ComposerDataService.getInstance(project).getConfigPath();
    final VirtualFile config = LocalFileSystem.getInstance().refreshAndFindFileByPath(configPath);

    if (null == config) { return false; }
    final String ruleset = getRuleset(config);
    if (null == ruleset) { return false; }
    // Only the "=" form yields exactly two parts: "--rules=@PSR2" becomes ["--rules", "@PSR2"]. A
    // value such as "a=b=c" gives three parts, so the method returns false.
    List<String> rulesetParts = StringUtil.split(ruleset, SEPARATOR);
    if (rulesetParts.size() != 2) {
      return false;
    }
    String type = rulesetParts.get(0);
    // "@PSR2" becomes "PSR2", matching how installed standards are named, so this is what gets
    // looked up below.
    String rules = StringUtil.trimLeading(rulesetParts.get(1), '@');

    // A rules value is applied only when it names a standard that is reported as installed for
    // this configuration. The custom path is then cleared to "".
    if (StringUtil.equals(RULES, type) &&
        ArrayUtil.contains(rules, PhpCSFixerOptionsPanel.getInstalledStandards(project, configuration, null))) {
      return modifyRulesetInspectionSetting(project, tool -> applyRuleset(tool, rules, ""));
    }

    if (StringUtil.equals(CONFIG, type)) {
      // A --config value is resolved relative to the directory holding composer.json, not the
      // project root.
      final VirtualFile customRulesetFile = detectCustomRulesetFile(config.getParent(), rules);
      if (customRulesetFile != null) {
        return modifyRulesetInspectionSetting(project, tool -> applyRuleset(tool, "Custom", customRulesetFile.getPath()));
      }
    }

    return false;
  }

  @Override
  public @Nullable ComposerLogMessageBuilder.Settings getSettings() {
    return ComposerLogMessageBuilder.Settings.CS_FIXER;
  }

  /**
   * Writes both fields every time, so switching to a built-in standard clears any earlier custom
   * ruleset path.
   */
  private static void applyRuleset(PhpCSFixerValidationInspection tool, String codingStandard, String customRuleset) {
    tool.CUSTOM_RULESET_PATH = customRuleset;
    tool.CODING_STANDARD = codingStandard;
  }

  @Override
  protected void checkComposerScriptsLeaves(JsonElement element, Ref<String> result) {
    String scriptValue = element.getAsString();
    // Script strings that never mention php-cs-fixer are skipped, and the result is left
    // untouched.
    if (null == scriptValue || !scriptValue.contains("php-cs-fixer")) { return; }
    // now we could have config or rules in this argument delimited by whitespace;
    List<String> args = StringUtil.split(scriptValue, " ");
    // Every argument starting with --config or --rules overwrites the result, so the last match
    // wins. For "php-cs-fixer fix --rules=@PSR2", the result is "--rules=@PSR2".
    for (String arg : args) {
      if (StringUtil.startsWith(arg, CONFIG) || StringUtil.startsWith(arg, RULES)) {
        result.set(arg);
      }
    }
  }

  /**
   * @return true if the base check passes and the current inspection has a non-empty coding standard set
   */
  @Override
  public boolean canBeEnabled(@NotNull final Project project) {
    // Returns false when the current profile has no tool registered under this inspection's short
    // name.
    InspectionToolWrapper<?, ?> tool = InspectionProfileManager.getInstance(project).getCurrentProfile()
      .getInspectionTool(getQualityInspectionShortName(), project);
    if (tool != null) {
      PhpCSFixerValidationInspection inspection = ObjectUtils.tryCast(tool.getTool(), PhpCSFixerValidationInspection.class);
      return super.canBeEnabled(project) && (inspection != null && !StringUtil.isEmpty(inspection.CODING_STANDARD));
    }
    return false;
  }

}
