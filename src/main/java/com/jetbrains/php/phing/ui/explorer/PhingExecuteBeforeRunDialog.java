/*
 * Configures a before-run Phing task for a single build target chosen in the explorer, via the
 * platform's base before-run dialog. The base class drives the dialog, and the overrides below
 * check, fill or reset each task against myTarget.
 */
package com.jetbrains.php.phing.ui.explorer;

import com.intellij.execution.impl.BaseExecuteBeforeRunDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.phing.PhingBuildTarget;
import com.jetbrains.php.phing.PhingBundle;

import org.jetbrains.annotations.NotNull;

public class PhingExecuteBeforeRunDialog extends BaseExecuteBeforeRunDialog<PhingBeforeRunTask> {
  private final PhingBuildTarget myTarget;

  public PhingExecuteBeforeRunDialog(Project project, PhingBuildTarget target) {
    super(project);
    myTarget = target;
    // init() comes after myTarget is assigned, so the overrides that read myTarget see it set.
    init();
  }

  @Override
  protected String getTargetDisplayString() {
    return PhingBundle.message("phing.target");
  }

  @Override
  protected Key<PhingBeforeRunTask> getTaskId() {
    return PhingBeforeRunTaskProvider.ID;
  }

  @Override
  protected boolean isRunning(PhingBeforeRunTask task) {
    return task.isRunningTarget(myTarget);
  }

  @Override
  protected void update(@NotNull PhingBeforeRunTask task) {
    VirtualFile f = myTarget.getContextFile();
    task.setPhingFileUrl(f != null ? f.getUrl() : null);
    // The target name is stored only when a context file exists, so the URL and name are always
    // both set or both null.
    task.setTargetName(f != null ? myTarget.getName() : null);
  }

  @Override
  protected void clear(PhingBeforeRunTask task) {
    task.setPhingFileUrl(null);
    task.setTargetName(null);
  }
}
