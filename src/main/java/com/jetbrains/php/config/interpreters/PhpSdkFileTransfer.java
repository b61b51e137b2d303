/*
 * Abstracts writing a temporary file for an interpreter and removing it later. getSdkFileTransfer
 * picks the implementation. Callers then call createFile, use the returned path, and call delete.
 * updateCommand lets an implementation adjust a command that uses the file.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpSdkFileTransfer {

  @NotNull
  public static PhpSdkFileTransfer getSdkFileTransfer(@Nullable PhpSdkAdditionalData data) {
    PhpSdkFileTransfer sdkFileTransfer;
    if (data != null) {
      PhpRemoteInterpreterManager remoteInstance = PhpRemoteInterpreterManager.getInstance();
      sdkFileTransfer = remoteInstance != null ? remoteInstance.getSdkFileTransfer(data) : null;
      if (sdkFileTransfer != null) {
        return sdkFileTransfer;
      }
    }
    return new PhpSdkLocalFileTransfer();
  }

  @NotNull
  public abstract String createFile(@NotNull Project project,
                                    @NotNull String locText,
                                    @NotNull String fileText,
                                    @NotNull String tmpDirName,
                                    int executionTimeout) throws ExecutionException, IOException;

  public abstract void delete(@NotNull Project project, int executionTimeout, boolean deleteDir) throws ExecutionException;

  /**
   * The base version leaves the command unchanged.
   */
  public void updateCommand(@NotNull PhpCommandSettings command) {
  }
}
