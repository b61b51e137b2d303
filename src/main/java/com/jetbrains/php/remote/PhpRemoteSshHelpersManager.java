/*
 * Keeps an interpreter's remote helper scripts in place. update checks the connection, settles the
 * remote helpers folder, stores it in the SDK data and uploads the helpers. After that,
 * getHelperScript builds script paths under that folder. The SDK data passed in is shared with the
 * caller and is written to when the folder changes.
 */
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.ui.RemoteSdkUpdatedCallback;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;

import javax.swing.JComponent;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoteSshHelpersManager extends PhpSdkHelpersManager {
  private final PhpRemoteSdkAdditionalData mySdkData;

  public PhpRemoteSshHelpersManager(PhpRemoteSdkAdditionalData sdkData) {
    mySdkData = sdkData;
  }

  @Override
  @Nullable
  public String getHelperScript(@NotNull String scriptName, Class<?> resourceHolder) throws ExecutionException {
    // An empty or null helpers path yields null; otherwise /opt/helpers with run.php gives
    // /opt/helpers/run.php.
    return StringUtil.isEmpty(mySdkData.getHelpersPath()) ? null : mySdkData.getHelpersPath() + "/" + scriptName;
  }

  @Override
  public void update(@NotNull final Project project, @Nullable JComponent parentComponent) throws ExecutionException, InterruptedException {
    RemoteSdkCredentials remoteSdkCredentials = mySdkData.getRemoteSdkCredentials(project, false);

    String oldHelpersPath = mySdkData.getHelpersPath();
    String title = PhpRemoteSdkBundle.message("validation.ssh.connecting.to.remote.host.title", remoteSdkCredentials.getHost());
    try {
      // With no stored path, a no-op callback is passed, and with one, null is passed. Either way,
      // the path is read back from the credentials afterwards.
      boolean useHelpersPathFromCredentials = StringUtil.isEmpty(oldHelpersPath);
      boolean connection = RemoteSdkUtil
        .testConnectionAndCreateHelpersPath(project, remoteSdkCredentials, title, useHelpersPathFromCredentials ? EMPTY_CALLBACK : null);
      if (!connection) {
        throw new ExecutionException(
          PhpRemoteSdkBundle.message("validation.ssh.can.not.connect.to.remote.host", remoteSdkCredentials.getFullInterpreterPath()));
      }
      String newHelpersPath = remoteSdkCredentials.getHelpersPath();
      // An empty path from the credentials never overwrites a stored one, and an equal one is not
      // written again.
      if (StringUtil.isNotEmpty(newHelpersPath)) {
        if (!StringUtil.equals(oldHelpersPath, newHelpersPath)) {
          mySdkData.setHelpersPath(newHelpersPath);
        }
      }
    }
    catch (FileSystemException e) {
      throw new ExecutionException(e);
    }

    // This check sits after the try block, so a connection that succeeded but left no helpers path
    // still fails before any upload.
    if (StringUtil.isEmpty(mySdkData.getHelpersPath())) {
      throw new ExecutionException(
        PhpRemoteSdkBundle.message("validation.ssh.can.not.connect.to.remote.host", remoteSdkCredentials.getFullInterpreterPath()));
    }

    new PhpRemoteTransfer(project, parentComponent, remoteSdkCredentials).uploadHelpers();
  }


  private static final RemoteSdkUpdatedCallback EMPTY_CALLBACK =
    new RemoteSdkUpdatedCallback() {
      @Override
      public void updated(RemoteSdkCredentials data) {
      }
    };
}
