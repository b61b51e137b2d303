/*
 * Builds the tabbed PHP code style editor. The inherited tabs come first, followed by PHPDoc,
 * conversion, generation and arrangement pages, all bound to the same settings object. Choosing
 * the predefined PSR-12 style also shows a notice about PSR-12 inspections.
 */
package com.jetbrains.php.lang.formatter.ui;

import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.application.options.codeStyle.arrangement.ArrangementSettingsPanel;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.formatter.ui.predefinedStyle.PSR12CodeStyle;

public class PhpCodeStyleMainPanel extends TabbedLanguageCodeStylePanel {
  protected PhpCodeStyleMainPanel(CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    super(PhpLanguage.INSTANCE, currentSettings, settings);
    // The listener runs for each predefined style that is applied. Only a PSR12CodeStyle triggers
    // the notification, and every other style is ignored.
    addPredefinedCodeStyleListener(codeStyle -> {
      if (codeStyle instanceof PSR12CodeStyle) {
        PSR12CodeStyle.notifyAboutPSR12Inspections();
      }
    });
  }


  @Override
  protected void initTabs(CodeStyleSettings settings) {
    super.initTabs(settings);
    addTab(new PhpDocCodeStylePanel(settings));
    addTab(new PhpConversionCodeStylePanel(settings));
    addTab(new PhpGenerationCodeStylePanel(settings));
    addTab(new ArrangementSettingsPanel(settings, PhpLanguage.INSTANCE));
  }
}
