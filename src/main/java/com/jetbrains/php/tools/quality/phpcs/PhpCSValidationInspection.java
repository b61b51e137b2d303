/*
 * Holds the PHP_CodeSniffer validation inspection's settings as public mutable fields and turns
 * some of them into values that a tool run needs. The warning highlight level is stored by
 * severity name and resolved through the inspection profile's severity registrar, falling back to
 * the standard warning level. File extensions live in EXTENSIONS. While that field is null,
 * getExtensions first rebuilds it from the four CHECK_* flags and then formats it as a
 * command-line option.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.CharFilter;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.util.SmartList;
import com.jetbrains.php.tools.quality.QualityToolAnnotator;
import com.jetbrains.php.tools.quality.QualityToolValidationInspection;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class PhpCSValidationInspection extends QualityToolValidationInspection implements CleanupLocalInspectionTool {

  public static final String DISPLAY_NAME = "PHP_CodeSniffer Validation";

  public boolean IGNORE_WARNINGS = false;
  @NlsSafe
  public String CODING_STANDARD = "PSR2";
  public String CUSTOM_RULESET_PATH = "";
  /**
   * Kept as a severity name rather than a level object; getWarningLevel resolves it and
   * setWarningLevel writes it back.
   */
  public String WARNING_HIGHLIGHT_LEVEL_NAME = HighlightSeverity.WARNING.myName;
  public boolean SHOW_SNIFF_NAMES = false;
  public boolean USE_INSTALLED_PATHS = false;
  @NlsSafe
  public String INSTALLED_PATHS = "";

  /**
   * These flags are read only by transferOldSettings, which runs only while EXTENSIONS is null;
   * once EXTENSIONS is set, they no longer change the result.
   */
  public boolean CHECK_PHP = true;
  public boolean CHECK_INC = true;
  public boolean CHECK_JS = true;
  public boolean CHECK_CSS = true;
  /**
   * Null means not yet derived from the flags; an empty string means no --extensions option is
   * passed.
   */
  public String EXTENSIONS = null;

  public JComponent createOptionsPanel() {
    PhpCSOptionsPanel panel = new PhpCSOptionsPanel(this);
    // The panel is initialised before its component is handed out.
    panel.init();
    return panel.getOptionsPanel();
  }

  @NotNull
  @Override
  protected QualityToolAnnotator getAnnotator() {
    return PhpCSAnnotatorProxy.INSTANCE;
  }

  @Override
  @NlsSafe
  public String getToolName() {
    return "PHP_CodeSniffer";
  }

  HighlightDisplayLevel getWarningLevel() {
    HighlightSeverity severity =
      InspectionProfileManager.getInstance().getSeverityRegistrar().getSeverity(WARNING_HIGHLIGHT_LEVEL_NAME);

    // A name the registrar does not know gives a null severity, and a severity with no matching
    // display level also falls through to the WARNING default.
    if (severity != null) {
      HighlightDisplayLevel level = HighlightDisplayLevel.find(severity);
      if (level != null) {
        return level;
      }
    }
    return HighlightDisplayLevel.WARNING;
  }

  void setWarningLevel(HighlightDisplayLevel level) {
    WARNING_HIGHLIGHT_LEVEL_NAME = level.getSeverity().myName;
  }

  public String getExtensions() {
    if (EXTENSIONS == null) {
      transferOldSettings();
    }
    // All whitespace is removed, not just the ends: for example " php, js " becomes
    // "--extensions=php,js".
    return StringUtil.isEmpty(EXTENSIONS) ? "" : "--extensions=" + StringUtil.strip(EXTENSIONS, CharFilter.NOT_WHITESPACE_FILTER);
  }

  void transferOldSettings() {
    // The order is php, js, css, inc, so all flags true gives "php,js,css,inc". No flags gives "",
    // which is not null, so the result is never derived again and getExtensions returns "".
    List<String> enabledExtensions = new SmartList<>();
    if (CHECK_PHP) enabledExtensions.add("php");
    if (CHECK_JS) enabledExtensions.add("js");
    if (CHECK_CSS) enabledExtensions.add("css");
    if (CHECK_INC) enabledExtensions.add("inc");
    EXTENSIONS = StringUtil.join(enabledExtensions, ",");
  }
}
