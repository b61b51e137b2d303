/*
 * Sets up the PHP_CodeSniffer inspection from a project's Composer data. It writes a coding
 * standard, an optional custom ruleset path and installed standard paths into the inspection
 * through modifyRulesetInspectionSetting. A phpcs.xml or phpcs.xml.dist at the project base
 * directory is tried as a custom ruleset. The Composer route first scans installed packages for a
 * known extra standard, then matches the ruleset read from composer.json against installed
 * standards or a file beside composer.json. That scan stores the standard name in
 * myDefaultStandard, which applyRulesetExtended applies later, so that method only has a value
 * after applyRulesetFromComposer reached the scan on the same instance.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.google.gson.JsonElement;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.InstalledPackageData;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.tools.quality.QualityToolConfigurationManager;
import com.jetbrains.php.tools.quality.QualityToolsComposerConfig;

import java.nio.file.Paths;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSComposerConfig extends QualityToolsComposerConfig<PhpCSConfiguration, PhpCSValidationInspection> {

  @NonNls public static final String PACKAGE = "squizlabs/php_codesniffer";

  /**
   * Executable location inside the package, e.g. "bin/phpcs.bat" on Windows and "bin/phpcs"
   * elsewhere, fixed once when the class loads.
   */
  @NonNls private static final String RELATIVE_PATH = "bin/phpcs" + (SystemInfo.isWindows ? ".bat" : "");
  @NonNls private static final String PHPCS_XML = "phpcs.xml";

  /**
   * Standard name of the first matching NonPSRStandard package, set by setupInstalledStandardPaths
   * and read by applyRulesetExtended; null on a new instance until such a package is found.
   */
  private String myDefaultStandard;

  public PhpCSComposerConfig() {
    super(PACKAGE, RELATIVE_PATH);
  }

  @NotNull
  @Override
  public QualityToolConfigurationManager<PhpCSConfiguration> getConfigurationManager(@NotNull Project project) {
    final PhpCSConfigurationManager instance = PhpCSConfigurationManager.getInstance(project);
    return instance;
  }

  @Override
  protected boolean applyRulesetFromRoot(@NotNull Project project) {
    // check custom rules
    VirtualFile rules = detectCustomRulesetFile(project.getBaseDir(), PHPCS_XML);
    // phpcs.xml takes precedence; phpcs.xml.dist is tried only when no phpcs.xml is found.
    if (rules == null) {
      rules = detectCustomRulesetFile(project.getBaseDir(), PHPCS_XML + ".dist");
    }

    if (rules != null) {
      String path = rules.getPath();
      // Sets the standard to "Custom" and points the inspection at the found file.
      return modifyRulesetInspectionSetting(project, tool -> applyRuleset(tool, "Custom", path));
    }

    return false;
  }

  @Override
  protected boolean applyRulesetFromComposer(@NotNull Project project, PhpCSConfiguration configuration) {
    // check if ruleset is installed to vendor
    final ComposerDataService dataService = ComposerDataService.getInstance(project);
    final String configPath = dataService.getConfigPath();
    final VirtualFile config = LocalFileSystem.getInstance().refreshAndFindFileByPath(configPath);
    if (config == null) {
      return false;
    }

    // Runs before the ruleset lookup because it records myDefaultStandard and applies installed
    // paths, and its result feeds the installed standards list below; it returns null when no
    // known package is installed.
    final String standardPaths = setupInstalledStandardPaths(config, project);

    final String ruleset = getRuleset(config);
    if (ruleset == null) return false;

    final String[] installedStandards = PhpCSOptionsPanel.getInstalledStandards(project, configuration, null, standardPaths);
    // A ruleset that names an installed standard is applied by name with an empty custom path,
    // which clears any earlier custom ruleset.
    if (ArrayUtil.contains(ruleset, installedStandards)) {
      return modifyRulesetInspectionSetting(project, tool -> applyRuleset(tool, ruleset, ""));
    }
    else {
      // check if we have custom sniff (ruleset.xml is near composer.json)
      VirtualFile customRulesetFile = detectCustomRulesetFile(config.getParent(), ruleset);
      if (customRulesetFile != null) {
        return modifyRulesetInspectionSetting(project, tool -> applyRuleset(tool, "Custom", customRulesetFile.getPath()));
      }
    }

    return false;
  }

  @Override
  protected boolean applyRulesetExtended(@NotNull Project project, PhpCSConfiguration configuration) {
    // Only set once setupInstalledStandardPaths has found a known package, so on a new instance
    // this returns false.
    if (!StringUtil.isEmpty(myDefaultStandard)) {
      return modifyRulesetInspectionSetting(project, tool -> applyRuleset(tool, myDefaultStandard, ""));
    }

    return false;
  }

  @Nullable
  @Override
  public ComposerLogMessageBuilder.Settings getSettings() {
    return ComposerLogMessageBuilder.Settings.CODE_SNIFFER;
  }

  /**
   * Both fields are always overwritten, so choosing a named standard with an empty path drops a
   * previously set custom ruleset.
   */
  private static void applyRuleset(PhpCSValidationInspection tool, String codingStandard, String customRuleset) {
    tool.CUSTOM_RULESET_PATH = customRuleset;
    tool.CODING_STANDARD = codingStandard;
  }

  @Nullable
  private String setupInstalledStandardPaths(@NotNull VirtualFile configFile, @NotNull Project project) {
    // non PSR standards should be applied manually - add to inspection separately
    for (InstalledPackageData packageData : ComposerConfigUtils.getInstalledPackagesFromConfig(configFile)) {
      final NonPSRStandard codingStandard = NonPSRStandard.findById(packageData.getName());
      if (codingStandard != null) {
        myDefaultStandard = codingStandard.getDefaultStandard();

        // The vendor lookup path is the package id plus the enum's relative path, e.g.
        // "drupal/coder" + "/coder_sniffer" gives "drupal/coder/coder_sniffer"; standards without
        // a relative path use the bare id.
        String installedPaths = findFromComposerVendor(project, codingStandard.getId() + codingStandard.getRelativePath());

        // Turns on installed paths in the inspection and stores the found value.
        modifyRulesetInspectionSetting(project, tool -> applyInstalledPaths(tool, installedPaths));

        return installedPaths;
      }
    }

    return null;
  }

  private static void applyInstalledPaths(PhpCSValidationInspection tool, String installedPaths) {
    tool.USE_INSTALLED_PATHS = true;
    tool.INSTALLED_PATHS = installedPaths;
  }

  @Override
  protected void updateCustomSettings(final PhpCSConfiguration config) {
    // The tool path names the phpcs executable, and its parent directory is searched for a phpcbf
    // sibling.
    VirtualFile vendor = VfsUtil.findFile(Paths.get(config.getToolPath()), true);

    if (vendor != null) {
      final String beautifierTool = "phpcbf" + (SystemInfo.isWindows ? ".bat" : "");
      VirtualFile beautifier = vendor.getParent().findChild(beautifierTool);

      // When no phpcbf file is found, the beautifier path in the configuration is left as it was.
      if (beautifier != null) {
        config.setPhpCodeBeautifierPath(beautifier.getPath());
      }
    }
  }

  @Override
  protected boolean checkRulesetFile(VirtualFile file) {
    return PhpCSCustomRulesSetupDialog.isCodingStandardFile(file.getPath());
  }


  @Override
  protected ComposerLogMessageBuilder.Settings getQualityToolsInspectionSettings() {
    return ComposerLogMessageBuilder.Settings.CODE_SNIFFER_INSPECTION;
  }

  @Override
  public String getQualityInspectionShortName() {
    return PhpCSQualityToolType.INSTANCE.getInspectionId();
  }

  @Override
  protected void checkComposerScriptsLeaves(JsonElement element, Ref<String> ruleset) {
    // Each script leaf that mentions phpcs is split on single spaces, and every "--standard="
    // argument is stored, so the last one wins; e.g. "phpcs --standard=PSR2 src" sets the ruleset
    // to "PSR2".
    String leafValue = element.getAsString();

    if (leafValue != null && leafValue.contains("phpcs")) {
      for (String argument : StringUtil.split(leafValue, " ")) {
        final String standard = "--standard=";

        if (StringUtil.startsWith(argument, standard)) {
          ruleset.set(StringUtil.trimStart(argument, standard));
        }
      }
    }
  }

  @Override
  public boolean canBeEnabled(@NotNull Project project) {
    // Reads the inspection from the project's current profile. Enabling needs the base check to
    // pass and a non-empty coding standard already stored in that inspection.
    InspectionToolWrapper wrapper = InspectionProfileManager.getInstance(project).getCurrentProfile()
      .getInspectionTool(getQualityInspectionShortName(), project);

    if (wrapper != null) {
      PhpCSValidationInspection inspection = ObjectUtils.tryCast(wrapper.getTool(), PhpCSValidationInspection.class);
      return super.canBeEnabled(project) &&
             inspection != null &&
             !StringUtil.isEmpty(inspection.CODING_STANDARD);
    }

    // When the profile has no inspection with this short name, the tool cannot be enabled.
    return false;
  }

  /**
   * Composer packages that provide extra coding standards. Each maps to the standard name to apply
   * and a path suffix inside the package.
   */
  private enum NonPSRStandard {

    DOCTRINE("doctrine/coding-standard", "Doctrine", "/lib/Doctrine"),
    DRUPAL("drupal/coder", "Drupal", "/coder_sniffer"),
    WP("wp-coding-standards/wpcs", "WordPress"),
    PHP_COMPATIBILITY("phpcompatibility/php-compatibility", "PHPCompatibility", "/PHPCompatibility"),
    JOOMLA("joomla/coding-standards", "Joomla"),
    SYMFONY("escapestudios/symfony2-coding-standard", "Symfony"),
    YII("yiisoft/yii2-coding-standards", "Yii2"),
    /**
     * Shares the PHPCompatibility standard name with PHP_COMPATIBILITY but has a different package
     * id.
     */
    WIMG_COMPATIBILITY("wimg/php-compatibility", "PHPCompatibility"),
    MAGENTO("magento-ecg/coding-standard", "Ecg"),
    MEDIAWIKI("mediawiki/mediawiki-codesniffer", "MediaWiki"),
    CAKE_PHP("cakephp/cakephp-codesniffer", "CakePHP");

    private final String myId;
    private final String myDefaultStandard;
    private final String myRelativePath;

    NonPSRStandard(@NotNull String id, @NotNull String standard, @NotNull String relativePath) {
      myId = id;
      myDefaultStandard = standard;
      myRelativePath = relativePath;
    }

    /**
     * With no relative path, the vendor lookup uses the package id alone.
     */
    NonPSRStandard(@NotNull String id, @NotNull String standard) {
      this (id, standard, "");
    }

    @NotNull
    private String getId() {
      return myId;
    }

    private String getDefaultStandard() {
      return myDefaultStandard;
    }

    private String getRelativePath() {
      return myRelativePath;
    }

    @Nullable
    private static NonPSRStandard findById(String id) {
      if (id == null) return null;

      // Exact, case-sensitive match on the package id, with the first constant in declaration
      // order winning; null input or no match gives null.
      return ContainerUtil.find(values(), standard -> standard.getId().equals(id));
    }
  }
}
