/*
 * Toggle toolbar action that pauses and resumes output in a Phing build message view. The view
 * owns the paused flag: isSelected reads it and setSelected writes it, so the action keeps no
 * state of its own. update then sets the enabled state and switches the wording between the pause
 * and resume texts.
 */
package com.jetbrains.php.phing.ui.output.actions;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.util.NlsActions;
import com.jetbrains.php.phing.PhingBundle;
import com.jetbrains.php.phing.ui.output.PhingBuildMessageView;

import org.jetbrains.annotations.NotNull;

public class PauseOutputAction extends ToggleAction {

  private final PhingBuildMessageView myBuildMessageView;

  public PauseOutputAction(PhingBuildMessageView buildMessageView) {
    // Starts with the pause wording (isSelected false); update swaps in the resume wording once
    // the view reports paused output.
    super(getText(false), getDescription(false), AllIcons.Actions.Pause);
    this.myBuildMessageView = buildMessageView;
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent event) {
    return myBuildMessageView.isOutputPaused();
  }

  @Override
  public void setSelected(@NotNull AnActionEvent event, boolean isSelected) {
    myBuildMessageView.setOutputPaused(isSelected);
  }

  @NlsActions.ActionText
  private static String getText(boolean isSelected) {
    return isSelected ? PhingBundle.message("resume.output.action.text") : PhingBundle.message("pause.output.action.text");
  }

  @NlsActions.ActionDescription
  private static String getDescription(boolean isSelected) {
    return isSelected ? PhingBundle.message("resume.output.action.description") : PhingBundle.message("pause.output.action.description");
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    super.update(event);

    Presentation presentation = event.getPresentation();

    boolean isSelected = isSelected(event);
    boolean isProcessStopped = myBuildMessageView.isStopped();
    // Stays enabled while the process runs, or after it stopped if output is still paused, so the
    // user can still resume; stopped and not paused gives false || false, which disables it.
    boolean isPauseActionEnabled = !isProcessStopped || isSelected;
    presentation.setEnabled(isPauseActionEnabled);

    // Wording changes only while enabled, so a disabled action keeps its last text.
    if (isPauseActionEnabled) {
      presentation.setText(getText(isSelected));
      presentation.setDescription(getDescription(isSelected));
    }
  }
}
