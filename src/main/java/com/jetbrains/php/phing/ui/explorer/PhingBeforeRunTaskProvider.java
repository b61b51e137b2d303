package com.jetbrains.php.phing.ui.explorer;

import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.jetbrains.php.phing.PhingBuildFile;
import com.jetbrains.php.phing.PhingBuildListener;
import com.jetbrains.php.phing.PhingExecutionHandler;
import com.jetbrains.php.phing.PhingStateService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Makes and runs the "run Phing target" steps of run configurations. The configuration starts only
 * when the target's build finishes successfully.
 */
public final class PhingBeforeRunTaskProvider extends BeforeRunTaskProvider<PhingBeforeRunTask> {
  /**
   * PhingBeforeRunTask passes this key to its superclass, so tasks are matched to this provider by
   * it.
   */
  public static final Key<PhingBeforeRunTask> ID = Key.create("PhingTarget");

  @Override
  public @NotNull Key<PhingBeforeRunTask> getId() {
    return ID;
  }

  @Override
  public @NotNull String getName() {
    return "Run Phing target";
  }

  @Override
  public PhingBeforeRunTask createTask(@NotNull RunConfiguration runConfiguration) {
    final PhingBeforeRunTask task = new PhingBeforeRunTask();
    // A new step does nothing until a target is chosen for it.
    task.setEnabled(false);
    return task;
  }

  @Override
  public boolean executeTask(@NotNull DataContext context, @NotNull RunConfiguration configuration,
                             @NotNull ExecutionEnvironment environment, @NotNull PhingBeforeRunTask task) {
    final String url = task.getPhingFileUrl();
    // A step with no target chosen is skipped, and the configuration starts.
    if (url == null || task.getTargetName() == null) return true;
    final VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
    final PhingBuildFile buildFile = file == null ? null : PhingStateService.getInstance(configuration.getProject()).getBuildFile(file);
    // A target whose build file is gone cannot run, so the configuration does not start.
    if (buildFile == null) return false;

    final CountDownLatch finished = new CountDownLatch(1);
    // The listener sets the code before it releases the latch, so the value read after await is
    // the one the build reported.
    final AtomicInteger exitCode = new AtomicInteger(PhingBuildListener.FAILED_TO_RUN);
    PhingExecutionHandler.runBuild(buildFile, task.getTargetName(), null, code -> {
      exitCode.set(code);
      finished.countDown();
    }, context);
    try {
      // Blocks the calling thread until the build reports back, because the outcome must be
      // returned from this call.
      finished.await();
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag and does not start the configuration.
      Thread.currentThread().interrupt();
      return false;
    }
    // Any outcome other than a successful finish, including a failure to run, keeps the
    // configuration from starting.
    return exitCode.get() == PhingBuildListener.FINISHED_SUCCESSFULLY;
  }
}
