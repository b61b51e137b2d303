package com.jetbrains.php.phing.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.jetbrains.php.phing.PhingBuildFile;
import com.jetbrains.php.phing.PhingBuildListener;
import com.jetbrains.php.phing.PhingExecutionHandler;
import com.jetbrains.php.phing.PhingStateService;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one target of a build file (or its default target when no target name is given). One such
 * action is registered per visible target, so targets can be bound to shortcuts.
 */
public final class PhingRunTargetAction extends AnAction {
  private final PhingBuildFile myBuildFile;
  private final String myTargetName;

  public PhingRunTargetAction(@NotNull PhingBuildFile buildFile,
                              @Nls @NotNull String displayName,
                              @Nullable String targetName,
                              @Nls @Nullable String description) {
    super(buildFile.getPresentableName() + ": " + displayName, description, null);
    myBuildFile = buildFile;
    myTargetName = targetName;
  }

  /** The text shown for the action that runs a build file's default target. */
  public static @Nls @NotNull String getDefaultTargetName() {
    return "Default target";
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // A build file removed from the tool window no longer runs from its leftover shortcut.
    e.getPresentation().setEnabled(PhingStateService.getInstance(myBuildFile.getProject()).getBuildFiles().contains(myBuildFile));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    PhingExecutionHandler.runBuild(myBuildFile, myTargetName, null, PhingBuildListener.NULL, e.getDataContext());
  }
}
