package com.jetbrains.php.phing.ui.explorer;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.phing.PhingBuildTarget;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one Phing target before a run configuration starts. The target is kept as the URL of the
 * build file it is declared in and its name; both are null when no target is chosen.
 */
public final class PhingBeforeRunTask extends BeforeRunTask<PhingBeforeRunTask> {
  /**
   * Kept as a URL rather than a file, so the task can still name a build file that is not found
   * now; executeTask looks it up again.
   */
  private String myPhingFileUrl;
  private String myTargetName;

  public PhingBeforeRunTask() {
    super(PhingBeforeRunTaskProvider.ID);
  }

  public @Nullable String getPhingFileUrl() {
    return myPhingFileUrl;
  }

  public void setPhingFileUrl(@Nullable String phingFileUrl) {
    myPhingFileUrl = phingFileUrl;
  }

  public @Nullable String getTargetName() {
    return myTargetName;
  }

  public void setTargetName(@Nullable String targetName) {
    myTargetName = targetName;
  }

  /** Whether this task runs the target: same name, declared in the same file. */
  public boolean isRunningTarget(@NotNull PhingBuildTarget target) {
    final VirtualFile file = target.getContextFile();
    // A task with no target name or no URL matches no target. A target whose file is unknown
    // matches no task either.
    return file != null && myTargetName != null && myTargetName.equals(target.getName()) && Objects.equals(file.getUrl(), myPhingFileUrl);
  }
}
