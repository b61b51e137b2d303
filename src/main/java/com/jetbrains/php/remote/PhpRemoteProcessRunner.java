/*
 * Defines how a remote interpreter runs a command. An implementation starts the command line
 * remotely and either collects its whole output or returns a live Process, run in the foreground,
 * in the background or without helpers. The caller then wraps a live Process in a ProcessHandler
 * built by the factories here. The starting methods may throw ExecutionException or be
 * interrupted, while the handler factories and the background check hold the shared default logic.
 */
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.remote.ColoredRemoteProcessHandler;
import com.intellij.remote.RemoteProcess;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.nio.charset.Charset;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRemoteProcessRunner {
  /**
   * Runs the command to completion and returns its collected output; cacheDirName and the optional
   * parent component are handed to the implementation, which decides how to use them.
   */
  @NotNull
  public abstract ProcessOutput getProcessOutput(@NotNull Project project,
                                                 @NotNull PhpRemoteSdkAdditionalData remoteSdkData,
                                                 @NotNull GeneralCommandLine commandLine,
                                                 @NotNull String cacheDirName,
                                                 @Nullable JComponent parentComponent) throws ExecutionException, InterruptedException;

  /**
   * The mappings are varargs and may be empty; each one pairs a local and a remote root for the
   * implementation to translate paths with.
   */
  @NotNull
  public abstract Process getRemoteProcess(@NotNull Project project,
                                           @NotNull PhpRemoteSdkAdditionalData remoteSdkData,
                                           @NotNull GeneralCommandLine commandLine,
                                           PathMappingSettings.PathMapping @NotNull ... mappings) throws ExecutionException, InterruptedException;

  /**
   * Returns true unless overridden, so callers can check it before asking for
   * getRemoteBackgroundProcess.
   */
  public boolean canRunBackgroundProcess(@NotNull Project project,
                                         @NotNull PhpRemoteSdkAdditionalData sdkData) {
    return true;
  }

  @NotNull
  public abstract Process getRemoteBackgroundProcess(@NotNull Project project,
                                           @NotNull PhpRemoteSdkAdditionalData remoteSdkData,
                                           @NotNull GeneralCommandLine commandLine,
                                           PathMappingSettings.PathMapping @NotNull ... mappings) throws ExecutionException, InterruptedException;

  @NotNull
  public ProcessHandler createRemoteProcessHandler(@NotNull Process process,
                                                   @NotNull String commandTitle,
                                                   @NotNull Charset charset,
                                                   @NotNull PhpRemoteSdkAdditionalData remoteData,
                                                   boolean  verbose) {
    // A RemoteProcess gets the remote-aware colored handler, and any other Process, such as a
    // local one, gets a killable colored handler. Both receive commandTitle and decode the process
    // output with charset.
    if (process instanceof RemoteProcess) {
      return new ColoredRemoteProcessHandler((RemoteProcess)process, commandTitle, charset);
    }
    else {
      return new KillableColoredProcessHandler(process, commandTitle, charset);
    }
  }

  /**
   * A handler that starts the command line itself; runners whose processes need other reading override it.
   */
  @NotNull
  public ProcessHandler createRemoteProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    return new KillableColoredProcessHandler(commandLine);
  }

  /**
   * Takes no path mappings, unlike getRemoteProcess and getRemoteBackgroundProcess, which accept
   * any number of them.
   */
  @NotNull
  public abstract Process startRemoteProcessWithoutHelpers(@NotNull Project project,
                                                           @NotNull PhpRemoteSdkAdditionalData remoteSdkData,
                                                           @NotNull GeneralCommandLine commandLine
  ) throws ExecutionException, InterruptedException;
}
