/*
 * Toolbar action that hands off to its options panel, which opens a file chooser and adds the
 * chosen ruleset file to the custom rulesets table.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

class AddRuleAction extends AnAction {
  final MessDetectorOptionsPanel panel;

  AddRuleAction(MessDetectorOptionsPanel panel,String text, String description, Icon icon) {
    super(text, description, icon);
    this.panel = panel;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    panel.addCustomRule();
  }
}
