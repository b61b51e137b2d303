/*
 * Runs PHP commands inside the WSL distribution that is fixed when the runner is built. Every
 * entry point first passes the command line through patchCommandLine, which moves the local
 * working directory into the WSL launch options and lets the distribution rewrite the command.
 * getProcessOutput then wraps the patched command in a PhpWslProcessHandler, attaches a capturing
 * PhpWslListener, starts notification, runs the handler through ExecutionHelper and returns what
 * the listener collected. The Process-returning methods skip the handler and start the patched
 * command directly.
 */
package com.jetbrains.php.remote.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionMode;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.wsl.WSLCommandLineOptions;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder;
import com.jetbrains.php.remote.PhpRemoteProcessRunner;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.io.File;
import java.nio.charset.Charset;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpWslRemoteProcessRunner extends PhpRemoteProcessRunner {

  /**
   * Passed as-is to each PhpWslListener that getProcessOutput creates.
   */
  private final static int PTY_COLUMNS_AMOUNT = 2500;
  private final WSLDistribution myWSLDistribution;

  /**
   * Looks up the distribution from the SDK's WSL credentials; a ConfigurationException is rethrown
   * unchecked as IllegalArgumentException, so callers need not declare it.
   */
  @NotNull
  public static PhpWslRemoteProcessRunner getInstance(PhpRemoteSdkAdditionalData remoteData) {
    try {
      WSLDistribution distribution = WSLCredentialsHolder.get(remoteData).getDistribution();
      return new PhpWslRemoteProcessRunner(distribution);
    }
    catch (ConfigurationException e) {
      throw new IllegalArgumentException(e);
    }
  }

  protected PhpWslRemoteProcessRunner(WSLDistribution WSLDistribution) {
    myWSLDistribution = WSLDistribution;
  }

  @Override
  public @NotNull ProcessOutput getProcessOutput(@NotNull Project project,
                                                 @NotNull PhpRemoteSdkAdditionalData remoteData,
                                                 @NotNull GeneralCommandLine commandLine,
                                                 @NotNull String dialogTitle,
                                                 @Nullable JComponent parentComponent) throws ExecutionException {
    // Patching comes first so the handler launches the WSL-wrapped command rather than the
    // original one.
    GeneralCommandLine patchedCommandLine = patchCommandLine(project, commandLine);
    ProcessHandler processHandler = createRemoteProcessHandler(patchedCommandLine);
    // The listener is added before startNotify so it is registered from the moment output begins
    // to be read.
    CapturingProcessAdapter outputListener = new PhpWslListener(PTY_COLUMNS_AMOUNT);
    processHandler.addProcessListener(outputListener);
    // Built from fixed values; dialogTitle and parentComponent are not used here.
    ExecutionMode executionMode = new ExecutionMode(false, null, null, false, false, null);
    processHandler.startNotify();
    ExecutionHelper.executeExternalProcess(project, processHandler, executionMode, patchedCommandLine);

    // Read only after executeExternalProcess returns, so it holds whatever the listener captured
    // up to then.
    ProcessOutput output = outputListener.getOutput();
    return output;
  }

  @Override
  public @NotNull Process getRemoteProcess(@NotNull Project project,
                                           @NotNull PhpRemoteSdkAdditionalData remoteData,
                                           @NotNull GeneralCommandLine cmdLine,
                                           PathMappingSettings.PathMapping @NotNull ... pathMappings) throws ExecutionException {
    // remoteData and pathMappings are ignored; this behaves exactly like
    // getRemoteBackgroundProcess.
    return startAndGetProcess(project, cmdLine);
  }

  private @NotNull Process startAndGetProcess(@NotNull Project project, @NotNull GeneralCommandLine cmdLine) throws ExecutionException {
    GeneralCommandLine patchedCommandLine = patchCommandLine(project, cmdLine);
    return patchedCommandLine.createProcess();
  }

  /**
   * Mutates the caller's command line: its work directory is cleared, and the same path is handed
   * to the distribution as the remote working directory instead.
   */
  protected @NotNull GeneralCommandLine patchCommandLine(@NotNull Project project, @NotNull GeneralCommandLine cmdLine) throws
                                                                                                                        ExecutionException {
    File workDirectory = cmdLine.getWorkDirectory();
    if (workDirectory != null) {
      cmdLine.setWorkDirectory((File)null);
    }

    String wslWorkingDir = getWslWorkingDirectory(workDirectory);
    // setLaunchWithWslExe(false) is fixed for every command this runner starts.
    return myWSLDistribution.patchCommandLine(cmdLine, project, new WSLCommandLineOptions()
      .setRemoteWorkingDirectory(wslWorkingDir)
      .setLaunchWithWslExe(false)
    );
  }

  /**
   * Returns null when there is no directory, leaving the remote working directory unset; e.g. a
   * path with backslashes is first turned into its forward-slash form, and if the distribution
   * cannot map it, that forward-slash form is returned unchanged.
   */
  private String getWslWorkingDirectory(File workingDirectory) {
    if (workingDirectory == null) return null;
    String remoteWorkingDir = FileUtil.toSystemIndependentName(workingDirectory.getPath());
    String wslWorkingDir = myWSLDistribution.getWslPath(remoteWorkingDir);
    return wslWorkingDir == null ? remoteWorkingDir : wslWorkingDir;
  }

  @Override
  public @NotNull Process getRemoteBackgroundProcess(@NotNull Project project,
                                                     @NotNull PhpRemoteSdkAdditionalData remoteData,
                                                     @NotNull GeneralCommandLine cmdLine,
                                                     PathMappingSettings.PathMapping @NotNull ... pathMappings) throws ExecutionException {
    return startAndGetProcess(project, cmdLine);
  }

  public @NotNull Process startRemoteProcessWithoutHelpers(@NotNull Project project,
                                                           @NotNull PhpRemoteSdkAdditionalData sdkData,
                                                           @NotNull GeneralCommandLine commandLine) throws ExecutionException {
    return startAndGetProcess(project, commandLine);
  }

  @Override
  public @NotNull ProcessHandler createRemoteProcessHandler(@NotNull Process remoteProcess,
                                                            @NotNull String commandTitle,
                                                            @NotNull Charset defaultEncoding,
                                                            @NotNull PhpRemoteSdkAdditionalData remoteData,
                                                            boolean killProcessOnDestroy) {
    // remoteData and killProcessOnDestroy are ignored; the handler is built only from the process,
    // title and charset.
    return new PhpWslProcessHandler(remoteProcess, commandTitle, defaultEncoding);
  }

  @Override
  public @NotNull PhpWslProcessHandler createRemoteProcessHandler(@NotNull GeneralCommandLine cmdLine) throws ExecutionException {
    // Narrows the return type to PhpWslProcessHandler; getProcessOutput reaches this overload
    // through the patched command line.
    return new PhpWslProcessHandler(cmdLine);
  }
}
