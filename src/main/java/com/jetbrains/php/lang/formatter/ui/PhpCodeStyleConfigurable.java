/*
 * Adds PHP to the IDE code style settings dialog. The page is titled with the PHP constant, builds
 * its editing UI from PhpCodeStyleMainPanel, and points help at a fixed topic.
 */
package com.jetbrains.php.lang.formatter.ui;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public class PhpCodeStyleConfigurable extends CodeStyleAbstractConfigurable {
  @NlsSafe private static final String PHP = "PHP";

  public PhpCodeStyleConfigurable(@NotNull CodeStyleSettings settings, CodeStyleSettings cloneSettings) {
    super(settings, cloneSettings, PHP);
  }

  @Override
  protected CodeStyleAbstractPanel createPanel(CodeStyleSettings settings) {
    // The panel receives the configurable's current settings along with the settings object it is
    // asked to edit.
    return new PhpCodeStyleMainPanel(getCurrentSettings(), settings);
  }

  @Override
  public String getHelpTopic() {
    return "reference.settings.codestyle.php";
  }
}
