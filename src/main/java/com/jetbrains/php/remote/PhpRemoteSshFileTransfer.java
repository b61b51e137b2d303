/*
 * Creates one temporary file on the remote host over the interpreter's connection and later
 * deletes either that file or its folder. createFile must run first, because it records the file's
 * absolute remote path and its folder, which delete reads back. A second createFile replaces both.
 */
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkCredentials;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpRemoteSshFileTransfer extends PhpSdkFileTransfer {

  private final PhpRemoteSdkAdditionalData mySdkData;
  private String myAbsoluteTmpDir;
  private String myFilePath;

  public PhpRemoteSshFileTransfer(@NotNull PhpRemoteSdkAdditionalData sdkData) {
    mySdkData = sdkData;
  }

  @NotNull
  @Override
  public String createFile(@NotNull final Project project, @NotNull final String path, @NotNull final String content,
                           @NotNull final String tmpDirName, final int timeout) throws ExecutionException, IOException {
    try {
      RemoteSdkCredentials remoteSdkCredentials = mySdkData.getRemoteSdkCredentials(project, false);
      PhpRemoteTransfer helpersUploader = new PhpRemoteTransfer(project, null, remoteSdkCredentials);
      // The file is placed under tmpDirName/path, and the absolute path the transfer returns is
      // kept so delete can target it.
      myFilePath = helpersUploader.createFile(tmpDirName + '/' + path, content, timeout);
      // Strips path and then the trailing slash from the returned absolute path to get the folder.
      // For example, /home/u/tmp/x/run.php with path run.php gives /home/u/tmp/x.
      myAbsoluteTmpDir = StringUtil.trimEnd(StringUtil.trimEnd(myFilePath, path), "/");
      return myFilePath;
    }
    catch (InterruptedException e) {
      // An interruption is reported to callers as an ExecutionException.
      throw new ExecutionException(e);
    }
  }

  @Override
  public void delete(@NotNull final Project project, final int timeout, boolean dir) throws ExecutionException {
    try {
      RemoteSdkCredentials remoteSdkCredentials = mySdkData.getRemoteSdkCredentials(project, false);
      PhpRemoteTransfer helpersUploader = new PhpRemoteTransfer(project, null, remoteSdkCredentials);
      // When dir is true, the whole folder recorded by createFile is removed instead of just the
      // file.
      String path = dir ? myAbsoluteTmpDir : myFilePath;
      helpersUploader.deleteFromRemote(path, dir, timeout);
    }
    catch (InterruptedException e) {
      throw new ExecutionException(e);
    }
  }
}
