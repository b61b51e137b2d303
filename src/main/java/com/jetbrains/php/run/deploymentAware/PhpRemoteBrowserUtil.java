package com.jetbrains.php.run.deploymentAware;

import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class PhpRemoteBrowserUtil {
  private PhpRemoteBrowserUtil() {
  }

  /**
   * Shows the server browser of the deployable, starting at the initial path, and returns it once it is
   * closed; the caller reads isOK and getPath.
   */
  @NotNull
  public static ServerBrowserDialog showBrowseRemoteDialog(@NotNull @NlsContexts.DialogTitle String title,
                                                           @NotNull JComponent parent,
                                                           @NotNull String initialPath,
                                                           boolean foldersOnly,
                                                           @NotNull Deployable deployable) {
    // The initial path is wrapped as a remote path, and the browser opens with the default
    // transfer origin.
    ServerBrowserDialog dialog = new ServerBrowserDialog(parent, deployable, title, foldersOnly, FileTransferConfig.Origin.Default,
                                                         new WebServerConfig.RemotePath(initialPath));
    // The dialog itself is returned after show, so the caller reads isOK and getPath from it.
    dialog.show();
    return dialog;
  }
}
