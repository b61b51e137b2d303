/*
 * Toolbar action that starts the Phing build shown in a message view again. It reads the build
 * file and target from that view and hands the view back to runBuild, so the new run's output
 * lands in the same place. It is enabled only once the view reports its process stopped.
 */
package com.jetbrains.php.phing.ui.output.actions;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.jetbrains.php.phing.PhingBuildListener;
import com.jetbrains.php.phing.PhingBundle;
import com.jetbrains.php.phing.PhingExecutionHandler;
import com.jetbrains.php.phing.ui.output.PhingBuildMessageView;

import org.jetbrains.annotations.NotNull;

public class RerunAction extends AnAction {

  private final PhingBuildMessageView myBuildMessageView;

  public RerunAction(PhingBuildMessageView buildMessageView) {
    super(PhingBundle.message("action.rerun.text"), PhingBundle.message("action.rerun.description"), AllIcons.Actions.Rerun);
    this.myBuildMessageView = buildMessageView;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Passes the view itself as the output target and PhingBuildListener.NULL as the listener,
    // with the data context taken from this event.
    PhingExecutionHandler.runBuild(this.myBuildMessageView.getBuildFile(),
                                   this.myBuildMessageView.getTarget(),
                                   this.myBuildMessageView,
                                   PhingBuildListener.NULL,
                                   e.getDataContext());
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    Presentation presentation = event.getPresentation();
    // Enabled only after the process stops, the reverse of StopAction, so a build cannot be
    // restarted while still running.
    presentation.setEnabled(this.myBuildMessageView.isStopped());
  }
}
