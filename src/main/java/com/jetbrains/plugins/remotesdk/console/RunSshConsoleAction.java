/*
 * Adds an IDE action that opens an SSH terminal for the current project. It reads the project's
 * saved connection options, lets RemoteDataProducer resolve credentials, possibly through a host
 * chooser, and wraps them in a caching runner with the configured charset. The connection is
 * opened in a cancellable background task, and a terminal session is created on the UI thread only
 * after connect succeeds. Failures become an error dialog unless the task was cancelled.
 */
package com.jetbrains.plugins.remotesdk.console;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ui.AppUIUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.terminal.TerminalView;

/**
 * Connects to a remote host selected from the configured servers and opens an SSH terminal session for it.
 */
public class RunSshConsoleAction extends AnAction implements DumbAware {
  private static final Logger LOGGER = Logger.getInstance(RunSshConsoleAction.class);

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update only checks whether a project exists, so it runs on a background thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Hidden rather than just disabled when there is no project, because the connection options
    // and the terminal are both looked up per project.
    e.getPresentation().setEnabledAndVisible(e.getProject() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent event) {
    Project project = event.getData(CommonDataKeys.PROJECT);
    if (project == null) return;

    final SshConsoleOptionsProvider provider = SshConsoleOptionsProvider.getInstance(project);
    // Project-level servers are included in the search, and the event supplies the project, the
    // module and the popup placement context.
    RemoteDataProducer remoteDataProducer =
      new RemoteDataProducer().withActionEvent(event).withShowProjectLevelServers(true);
    remoteDataProducer.produceRemoteData(provider.getConnectionType(), provider.getConnectionId(), provider.getAdditionalData(),
                                         credentials -> {
                                           if (credentials == null) return;

                                           final SshTerminalCachingRunner runner =
                                             new SshTerminalCachingRunner(project, credentials, provider.getCharset());
                                           // The consumer can be called from a connector's
                                           // callback on another thread, so starting the progress
                                           // task is moved to the UI thread when needed.
                                           UIUtil.invokeLaterIfNeeded(() -> connectToSshUnderProgress(project, runner, credentials));
                                         });
  }

  public static void connectToSshUnderProgress(@NotNull Project project, @NotNull SshTerminalCachingRunner runner,
                                               @NotNull RemoteCredentials data) {
    // The task is cancellable (true), and its title names the runner's target; the same title is
    // reused for the error dialog.
    ProgressManager.getInstance().run(
      new Task.Backgroundable(project, RemoteSdkBundle.message("progress.title.connecting.to", runner.runningTargetName()), true) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          createTerminalSession(indicator, runner, data, project, getTitle());
        }
      }
    );
  }

  private static void createTerminalSession(@NotNull ProgressIndicator indicator,
                                            SshTerminalCachingRunner runner,
                                            RemoteCredentials data,
                                            Project project,
                                            @NlsContexts.DialogTitle String title) {
    try {
      // connect blocks in the background thread; the terminal tab is then opened on the UI thread,
      // and only if the project is still open.
      runner.connect();
      AppUIUtil.invokeLaterIfProjectAlive(project, () -> TerminalView.getInstance(project).createNewSession(runner));
    }
    catch (RemoteSdkException e) {
      // A failure after the user cancelled is dropped silently; otherwise it is logged together
      // with the credentials object and shown to the user.
      if (!indicator.isCanceled()) {
        LOGGER.warn("unable to get session for " + data, e);
        AppUIUtil.invokeLaterIfProjectAlive(project, () -> Messages.showErrorDialog(project, e.getMessage(), title));
      }
    }
  }
}
