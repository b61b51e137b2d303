/*
 * Toolbar action that removes the rows selected in the options panel's custom rulesets table. It
 * is enabled only while the table has at least one selected row.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

class RemoveRuleAction extends AnAction {
  final MessDetectorOptionsPanel panel;

  RemoveRuleAction(MessDetectorOptionsPanel panel, String text, String description, Icon icon) {
    super(text, description, icon);
    this.panel = panel;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    panel.removeCustomRule();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // The selection is read straight from the panel's table on each update, so the button turns
    // off once nothing is selected.
    e.getPresentation().setEnabled(panel.myCustomRulesetTable.getSelectedRows().length > 0);
  }
}
