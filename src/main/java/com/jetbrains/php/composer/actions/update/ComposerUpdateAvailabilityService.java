/*
 * Tracks which Composer packages in a project have a newer version available, based on output from
 * the update-simulation command, and serves that data to editor code. Config initialization,
 * changes to composer.json or composer.lock, toggling the setting, and opening the config file in
 * an editor each call updateAvailablePackageVersions. That method cancels any running check and
 * starts a background task. The task runs the command in the config file's directory, parses the
 * captured output with ComposerUpdateOutputParser, replaces the package-to-version map and
 * restarts highlighting of the config file. The map and the current progress indicator are shared
 * across threads and guarded by myLock.
 */
package com.jetbrains.php.composer.actions.update;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigListener;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.ComposerCommandRunner;
import com.jetbrains.php.composer.execution.ComposerExecution;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerUpdateAvailabilityService implements ComposerConfigFileListener, Disposable {
  private final Project myProject;
  /**
   * Maps a package name to the newest version the last check reported. It is case-insensitive, so
   * a lookup for "Foo/Bar" finds an entry stored as "foo/bar". It is read and written only under
   * myLock.
   */
  private final Map<String, String> myPackageToAvailableVersions = CollectionFactory.createCaseInsensitiveStringMap();
  /**
   * Indicator of the most recent background check, kept so the next request can cancel it before
   * starting a new one.
   */
  private ProgressIndicator myProgressIndicator;
  private final Object myLock = new Object();
  /**
   * Owns the message-bus connection for file-open events. It stays null until the setting is first
   * enabled, and it is disposed on each setting change and recreated only while the setting is on.
   */
  private @Nullable Disposable myFileOpenListenerDisposable;

  /**
   * Obtained through getInstance. Turning the setting on both installs the file-open listener and
   * starts a check right away.
   */
  ComposerUpdateAvailabilityService(@NotNull Project project) {
    myProject = project;
    createOrUpdateFileOpenedListener();
    ComposerDataService.getInstance(project).addConfigListener(new ComposerConfigListener() {
      @Override
      public void loadUpdateAvailabilityStatusChanged() {
        createOrUpdateFileOpenedListener();
        updateAvailablePackageVersions();
      }
    });
  }

  /**
   * Disposing the previous connection first keeps repeated setting changes from stacking
   * subscriptions. The new disposable is registered under this service, so the connection also
   * ends when the service is disposed.
   */
  private void createOrUpdateFileOpenedListener() {
    if (myFileOpenListenerDisposable != null) {
      Disposer.dispose(myFileOpenListenerDisposable);
    }
    if (isLoadUpdateAvailability()) {
      myFileOpenListenerDisposable = Disposer.newDisposable();
      Disposer.register(this, myFileOpenListenerDisposable);
      myProject.getMessageBus().connect(myFileOpenListenerDisposable).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER,
                                                                                new FileEditorManagerListener() {
                                                                                  @Override
                                                                                  public void fileOpened(@NotNull FileEditorManager source,
                                                                                                         @NotNull VirtualFile file) {
                                                                                    ComposerDataService composerDataService =
                                                                                      ComposerDataService.getInstance(myProject);
                                                                                    // Compares full paths, so only opening the project's
                                                                                    // current Composer config triggers a refresh.
                                                                                    if (Objects.equals(composerDataService.getConfigPath(),
                                                                                                       file.getPath())) {
                                                                                      updateAvailablePackageVersions();
                                                                                    }
                                                                                  }
                                                                                });
    }
  }

  /**
   * Each of the three config events only triggers a fresh check; all the guards live in
   * updateAvailablePackageVersions.
   */
  @Override
  public void composerConfigInitialized() {
    updateAvailablePackageVersions();
  }

  @Override
  public void composerJsonChanged() {
    updateAvailablePackageVersions();
  }

  @Override
  public void composerLockChanged() {
    updateAvailablePackageVersions();
  }

  /**
   * Guards run in this order: setting enabled, project trusted, executable configured, config file
   * present. The cancel happens before the last two, so a request that returns early there still
   * stops an older check.
   */
  private void updateAvailablePackageVersions() {
    if (!isLoadUpdateAvailability()) return;
    if (!TrustedProjects.isTrusted(myProject)) return;

    // Holding the lock across cancel and replacement makes concurrent requests start their tasks
    // one after another, each cancelling the task before it.
    synchronized (myLock) {
      if (myProgressIndicator != null) {
        myProgressIndicator.cancel();
      }
      ComposerDataService composerDataService = ComposerDataService.getInstance(myProject);
      ComposerExecution composerExecution = composerDataService.getComposerExecution();
      if (!composerExecution.isWellConfigured(myProject, true)) return;

      VirtualFile file = composerDataService.getCurrentConfigFile();
      if (file == null) return;
      Task.Backgroundable task = new Task.Backgroundable(myProject, PhpBundle.message("framework.composer.loading.update.availability")) {

        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          CheckForUpdateResult result = executeCommand(indicator, composerExecution, myProject, file);
          // A newer request cancels this indicator, so dropping the result here keeps a stale
          // check from overwriting fresher data.
          if (indicator.isCanceled()) {
            return;
          }
          updateAvailableVersions(result.myReadyToUpdatePackages);
          // re-check highlighting in the file after update availability loading
          ReadAction.run(() -> {
            // Skips the restart when the project closed while the command ran.
            if (myProject.isDisposed()) return;
            PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
            if (psiFile != null) DaemonCodeAnalyzer.getInstance(myProject).restart(psiFile);
          });
        }
      };
      // The indicator is created here rather than inside the task, so it can be stored and
      // cancelled by the next call.
      myProgressIndicator = new BackgroundableProcessIndicator(task);
      ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, myProgressIndicator);
    }
  }

  /**
   * Replaces rather than merges, so a package absent from the new result no longer reports an
   * update. The call is ignored while the setting is off.
   */
  public void updateAvailableVersions(@NotNull Map<String, String> readyToUpdatePackages) {
    if (!isLoadUpdateAvailability()) return;
    synchronized (myLock) {
      myPackageToAvailableVersions.clear();
      myPackageToAvailableVersions.putAll(readyToUpdatePackages);
    }
  }

  private boolean isLoadUpdateAvailability() {
    return ComposerDataService.getInstance(myProject).isLoadUpdateAvailability();
  }

  /**
   * Returns null while the setting is off, even if entries from an earlier check remain in the
   * map, and also when no update is known for the package.
   */
  public @Nullable String getUpdateAvailableVersion(@NotNull String packageName) {
    if (!isLoadUpdateAvailability()) return null;
    synchronized (myLock) {
      return myPackageToAvailableVersions.get(packageName);
    }
  }

  /**
   * After this, getUpdateAvailableVersion returns null for the package until a later check reports
   * it again.
   */
  public void removeUpdateAvailableVersion(@NotNull String packageName) {
    if (!isLoadUpdateAvailability()) return;
    synchronized (myLock) {
      myPackageToAvailableVersions.remove(packageName);
    }
  }

  /**
   * Runs the update-simulation command plus --no-interaction --no-ansi in the directory containing
   * configFile. It collects all process text through OutputCapturingAdapter and returns the
   * runner's result together with the parsed package map. Non-interactive, uncoloured output keeps
   * prompts and escape codes out of the text the parser's patterns must match.
   */
  public @NotNull CheckForUpdateResult executeCommand(@NotNull ProgressIndicator indicator,
                                                            @NotNull ComposerExecution composerExecution,
                                                            @NotNull Project project, @NotNull VirtualFile configFile) {
    ComposerCommandRunner executor =
      new ComposerCommandRunner(composerExecution, project, configFile.getParent().getPath(), indicator);
    List<String> commands = ComposerUtils.getUpdateSimulationCommand();
    List<String> args = ParametersListUtil.parse("--no-interaction --no-ansi");
    OutputCapturingAdapter eventAdapter = new OutputCapturingAdapter();
    ComposerCommandRunner.ExecutionResult executionResult = executor.runCommand(ContainerUtil.concat(commands, args), eventAdapter);
    String commandOutput = eventAdapter.getOutput();
    return new CheckForUpdateResult(executionResult, ComposerUpdateOutputParser.parseReadyToUpdatePackages(commandOutput));
  }

  @Override
  public void dispose() {

  }

  /**
   * Pairs the process result with the parsed package map, which is stored exactly as the parser
   * returned it.
   */
  public static final class CheckForUpdateResult {
    public final @NotNull ComposerCommandRunner.ExecutionResult myExecutionResult;
    public final @NotNull Map<@NlsSafe String, @NlsSafe String> myReadyToUpdatePackages;

    private CheckForUpdateResult(@NotNull ComposerCommandRunner.ExecutionResult executionResult,
                                 @NotNull Map<@NlsSafe String, @NlsSafe String> readyToUpdatePackages) {
      myExecutionResult = executionResult;
      myReadyToUpdatePackages = readyToUpdatePackages;
    }
  }

  /**
   * Appends every chunk of process text whatever its output type. StringBuffer is synchronized, so
   * appends and getOutput may come from different threads.
   */
  private static class OutputCapturingAdapter extends ProcessAdapter {
    private final StringBuffer myOutputBuilder = new StringBuffer();

    @Override
    public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
      myOutputBuilder.append(event.getText());
    }

    public String getOutput() {
      return myOutputBuilder.toString();
    }
  }

  /**
   * Project-level service lookup, giving one instance per project.
   */
  public static ComposerUpdateAvailabilityService getInstance(@NotNull Project project) {
    return project.getService(ComposerUpdateAvailabilityService.class);
  }
}
