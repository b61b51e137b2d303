package com.jetbrains.php.phing.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.jetbrains.php.phing.PhingBuildFile;
import com.jetbrains.php.phing.PhingBuildListener;
import com.jetbrains.php.phing.PhingExecutionHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the build file and target selected in the Phing explorer (the default target when a build
 * file row is selected). The explorer hands both over through the data keys below.
 */
public final class PhingRunAction extends AnAction {
  public static final DataKey<PhingBuildFile> SELECTED_BUILD_FILE = DataKey.create("phing.selected.build.file");
  public static final DataKey<String> SELECTED_TARGET = DataKey.create("phing.selected.target");

  public PhingRunAction() {
    super("Run", "Run the selected target of the build file", null);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // A build file is enough to enable the action; the target may be missing.
    e.getPresentation().setEnabled(e.getData(SELECTED_BUILD_FILE) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final PhingBuildFile buildFile = e.getData(SELECTED_BUILD_FILE);
    if (buildFile == null) return;
    // A null target (a build file row is selected) runs the default target.
    PhingExecutionHandler.runBuild(buildFile, e.getData(SELECTED_TARGET), null, PhingBuildListener.NULL, e.getDataContext());
  }
}
