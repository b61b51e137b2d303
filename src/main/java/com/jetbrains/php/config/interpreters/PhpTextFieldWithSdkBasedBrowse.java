/*
 * A text field with a browse button whose chooser depends on the interpreter data. Null or local
 * data gets a standard file or folder chooser. Remote data gets the remote manager's browser
 * action only when that manager produces SSH credentials for it; otherwise the button is hidden.
 * init only adds listeners, so it should run once per field.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpInvalidSdkTypeException;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTextFieldWithSdkBasedBrowse extends TextFieldWithBrowseButton {
  private static final Logger LOG = Logger.getInstance(PhpTextFieldWithSdkBasedBrowse.class);

  public void init(@Nullable Project project,
                   @Nullable PhpSdkAdditionalData sdkData,
                   @NotNull String title,
                   boolean withFiles,
                   boolean withFolders) {
    boolean isRemote = sdkData instanceof RemoteSdkAdditionalData;
    // instanceof is false for null, so null or local data always shows the button. It is hidden
    // only for remote data without SSH credentials.
    boolean visible = !isRemote || producesSshSdkCredentials(sdkData);
    getButton().setVisible(visible);

    if (isRemote) {
      if (producesSshSdkCredentials(sdkData)) {
        try {
          PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
          if (remoteInterpreterManager != null) {
            // The last argument is true only when folders are allowed and files are not, which
            // means folder-only browsing.
            addActionListener(remoteInterpreterManager.createRemoteBrowserAction(project, sdkData, title, getTextField(),
                                                                                 !withFiles && withFolders));
          }
        }
        catch (PhpInvalidSdkTypeException e) {
          // When the SDK type is rejected, the button stays visible but has no action; only a
          // warning is logged.
          LOG.warn("Can not create browse action for sdk");
        }
      }
    }
    else {
      // The flags after files and folders turn off jars, jars as files, jar contents and multiple
      // selection, so exactly one entry is picked.
      addBrowseFolderListener(null, null, project, new FileChooserDescriptor(withFiles, withFolders, false, false, false, false));
    }
  }

  private static boolean producesSshSdkCredentials(@NotNull PhpSdkAdditionalData sdkData) {
    PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
    // With no remote manager installed, no data counts as SSH-capable.
    return remoteInterpreterManager != null && remoteInterpreterManager.producesSshSdkCredentials(sdkData);
  }
}
