package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.util.function.Supplier;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SshBrowseActionListenerUtil {
  private SshBrowseActionListenerUtil() {
  }

  /**
   * Browses the host of the SDK data the supplier gives and puts the chosen path into the text field.
   */
  public static void showBrowseDialog(@Nullable Project project,
                                      @NotNull JTextField textField,
                                      @NotNull @NlsContexts.DialogTitle String title,
                                      boolean foldersOnly,
                                      @NotNull Supplier<? extends RemoteSdkAdditionalData<?>> supplier) {
    // The supplier is read on each call, so the browser uses the data as the form holds it now.
    supplier.get().produceRemoteSdkCredentials(project, true, credentials -> {
      ServerBrowserDialog dialog = RemoteSdkUtil.showBrowseRemoteDialog(title, textField, foldersOnly, RemoteSdkUtil.createDeployable(credentials));
      // Cancelling, or a dialog with no path, leaves the text field unchanged.
      WebServerConfig.RemotePath path = dialog.isOK() ? dialog.getPath() : null;
      if (path != null) {
        textField.setText(path.path);
      }
    });
  }
}
