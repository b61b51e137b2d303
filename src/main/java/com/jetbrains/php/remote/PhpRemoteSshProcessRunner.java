/*
 * Runs commands for PHP interpreters reached over SSH, either to completion with captured output
 * or as a live Process. Foreground entry points first validate the SDK data and update its
 * helpers, then build an SSH connection from the data's credentials, check it, and start the
 * command. Background and helper-free starts skip the validation step. One shared instance serves
 * all callers.
 */
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.DeferredRemoteProcess;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promises;

public class PhpRemoteSshProcessRunner extends PhpRemoteProcessRunner {
  /**
   * The only instance, handed out by getInstance; the class has no other fields.
   */
  private static final PhpRemoteSshProcessRunner ourInstance = new PhpRemoteSshProcessRunner();

  @NotNull
  public static PhpRemoteProcessRunner getInstance() {
    return ourInstance;
  }

  @Override
  @NotNull
  public ProcessOutput getProcessOutput(@NotNull Project project,
                                        @NotNull PhpRemoteSdkAdditionalData data,
                                        @NotNull GeneralCommandLine commandLine,
                                        @NotNull String title,
                                        @Nullable JComponent parentComponent) throws ExecutionException, InterruptedException {
    // A validation error stops here with an ExecutionException before any command is sent.
    updateHelpersAndValidate(project, data, null);
    // Runs the command through the remote SDK utility and returns its collected output, unlike the
    // Process-returning methods below.
    ProcessOutput processOutput = RemoteSdkUtil.getProcessOutput(project, data.getRemoteSdkCredentials(project, false), commandLine);
    return processOutput;
  }

  @NotNull
  @Override
  public Process getRemoteProcess(@NotNull Project project,
                                  @NotNull PhpRemoteSdkAdditionalData data,
                                  @NotNull GeneralCommandLine commandLine,
                                  PathMappingSettings.@NotNull PathMapping... additionalMappings) throws ExecutionException, InterruptedException {
    // Foreground starts validate and refresh helpers first, while the background and helper-free
    // variants go straight to startRemoteProcess.
    updateHelpersAndValidate(project, data, null);
    return startRemoteProcess(project, data, commandLine, false);
  }

  @NotNull
  @Override
  public Process getRemoteBackgroundProcess(@NotNull Project project,
                                            @NotNull PhpRemoteSdkAdditionalData data,
                                            @NotNull GeneralCommandLine commandLine,
                                            PathMappingSettings.@NotNull PathMapping... additionalMappings) throws ExecutionException, InterruptedException {
    // Passes background as true, which selects the background connection check and PTY allocation
    // for the process.
    return startRemoteProcess(project, data, commandLine, true);
  }

  @NotNull
  @Override
  public Process startRemoteProcessWithoutHelpers(@NotNull Project project,
                                                  @NotNull PhpRemoteSdkAdditionalData data,
                                                  @NotNull GeneralCommandLine commandLine) throws ExecutionException, InterruptedException {
    // Behaves the same as the background start: no validation or helper update, a background
    // connection check, and PTY allocation.
    return startRemoteProcess(project, data, commandLine, true);
  }

  @NotNull
  private static Process startRemoteProcess(@NotNull Project project,
                                           @NotNull PhpRemoteSdkAdditionalData data,
                                           @NotNull GeneralCommandLine commandLine, boolean background)
    throws InterruptedException, ExecutionException {

    // The connection builder is made once and shared by the check and the later process start, so
    // both use the same credentials.
    final RemoteSdkCredentials credentials = data.getRemoteSdkCredentials(project, false);
    ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(credentials, project);
    // Only the foreground check receives the project; the background check takes just the
    // connection builder.
    if (background) {
      RemoteSdkSessionUtil.checkConnectionInBackground(connectionBuilder);
    }
    else {
      RemoteSdkSessionUtil.checkConnection(connectionBuilder, project);
    }

    // On the EDT the process is started asynchronously so the UI is not blocked
    if (ApplicationManager.getApplication().isDispatchThread()) {
      // The returned Process wraps the promise. The connection check above has already run on the
      // calling thread by this point.
      return new DeferredRemoteProcess(Promises.runAsync(() -> createRemoteProcess(commandLine, background, connectionBuilder)));
    }
    return createRemoteProcess(commandLine, background, connectionBuilder);
  }

  @NotNull
  private static SshExecProcess createRemoteProcess(@NotNull GeneralCommandLine commandLine, boolean background,
                                                    ConnectionBuilder connectionBuilder) {
    // The background flag maps directly onto PTY allocation, so only background processes get a
    // pseudo-terminal.
    return RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine).withAllocatePty(background).start(60);
  }


  private static void updateHelpersAndValidate(@NotNull final Project project,
                                               @NotNull final PhpRemoteSdkAdditionalData data,
                                               @Nullable final JComponent parentComponent) throws ExecutionException, InterruptedException {
    // A null or empty message means the data is valid. Any other text aborts the run as an
    // ExecutionException, and the helper update is skipped.
    final String errorMessage = data.validate(project, null);
    if (StringUtil.isNotEmpty(errorMessage)) {
      throw new ExecutionException(errorMessage);
    }
    // A new helpers manager is built on each call, and update then brings the remote helpers up to
    // date for this data. Both callers here pass parentComponent as null.
    PhpRemoteSshHelpersManager manager = new PhpRemoteSshHelpersManager(data);

    manager.update(project, parentComponent);
  }
}
