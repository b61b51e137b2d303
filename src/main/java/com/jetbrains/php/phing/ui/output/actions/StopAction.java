/*
 * Toolbar action that stops the process behind a Phing build message view. The view does the
 * stopping and tracks the state; this action only forwards the click and mirrors isStopped.
 */
package com.jetbrains.php.phing.ui.output.actions;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.jetbrains.php.phing.PhingBundle;
import com.jetbrains.php.phing.ui.output.PhingBuildMessageView;

import org.jetbrains.annotations.NotNull;

public class StopAction extends AnAction {

  private final PhingBuildMessageView myBuildMessageView;

  public StopAction(PhingBuildMessageView buildMessageView) {
    super(PhingBundle.message("stop.action.text"), PhingBundle.message("stop.action.description"), AllIcons.Actions.Suspend);
    this.myBuildMessageView = buildMessageView;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Once the view reports stopped, the next update disables this action and enables RerunAction.
    this.myBuildMessageView.stopProcess();
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    Presentation presentation = event.getPresentation();
    // Enabled only while the process is still running.
    presentation.setEnabled(!this.myBuildMessageView.isStopped());
  }
}
