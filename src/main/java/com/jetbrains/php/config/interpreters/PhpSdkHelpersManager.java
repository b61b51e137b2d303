/*
 * Supplies helper scripts for an interpreter. getHelpersManager picks a remote manager or the
 * local singleton. getHelperScript looks the script up through the subclass, and when nothing is
 * found it runs update under a progress indicator and looks again. Subclasses provide the lookup
 * and the update.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpSdkHelpersManager {

  @NotNull
  public static PhpSdkHelpersManager getHelpersManager(@NotNull final PhpSdkAdditionalData data) throws ExecutionException {
    PhpRemoteInterpreterManager remoteInstance = PhpRemoteInterpreterManager.getInstance();
    final PhpSdkHelpersManager remoteHelpersManager = remoteInstance != null ? remoteInstance.getHelpersManager(data) : null;
    if (remoteHelpersManager != null) {
      return remoteHelpersManager;
    }
    PhpLocalHelpersManager localHelpersManager =  PhpLocalHelpersManager.getInstance();
    return localHelpersManager;
  }

  @Nullable
  public String getHelperScript(@NotNull Project project, @NotNull String helperName, @Nullable JComponent parent) throws ExecutionException, InterruptedException {
    // Uses this class as the holder for resource lookup.
    return getHelperScript(project, helperName, parent, PhpSdkHelpersManager.class);
  }

  @Nullable
  public String getHelperScript(@NotNull Project project,
                                          @NotNull String helperName,
                                          @Nullable JComponent parent,
                                          Class<?> resourceHolder) throws ExecutionException, InterruptedException {
    String script = getHelperScript(helperName, resourceHolder);

    // A null or empty script triggers an update before the second lookup.
    if (StringUtil.isEmpty(script)) {
      final String title = PhpBundle.message("PhpInterpreterConfigurable.update.helpers.title");
      // The lambda cannot throw checked exceptions, so a failure from update is stored here and
      // rethrown after the progress run.
      final Ref<Exception> exceptionRef = new Ref<>(null);

      Runnable runnable = () -> {
        try {
          update(project, parent);
        }
        catch (ExecutionException | InterruptedException e) {
          exceptionRef.set(e);
        }
      };

      // With no current indicator, the update runs synchronously in a cancellable progress task
      // with the title. Otherwise it runs under the indicator already present.
      if (!ProgressManager.getInstance().hasProgressIndicator()) {
        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, title, true, project, parent);
      }
      else {

        ProgressManager.getInstance().runProcess(runnable, ProgressManager.getInstance().getProgressIndicator());
      }
      // A stored exception is rethrown with its original checked type.
      if (!exceptionRef.isNull()) {
        Exception e = exceptionRef.get();
        if (e instanceof ExecutionException) {
          throw (ExecutionException)e;
        }
        else if (e instanceof InterruptedException) {
          throw (InterruptedException)e;
        }
        else {
          throw new ExecutionException(e);
        }
      }
    }
    // The lookup after the update may still return null or empty; that is passed on to the caller.
    return getHelperScript(helperName, resourceHolder);
  }

  @Nullable
  protected abstract String getHelperScript(@NotNull String helperName, @NotNull Class<?> resourceHolder) throws ExecutionException;

  public abstract void update(@NotNull Project project, @Nullable JComponent parent)  throws ExecutionException, InterruptedException;
}
