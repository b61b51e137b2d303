// Stand-in for the web deployment plug-in's ServerBrowserDialog: picks a path on a server (closes as cancelled without a screen).
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JTextField;
import java.awt.Component;

public class ServerBrowserDialog extends DialogWrapper {
  private final JTextField myPathField = new JTextField();

  /**
   * Server, foldersOnly and origin are ignored here, so the path is typed rather than browsed on
   * the server.
   */
  public ServerBrowserDialog(@NotNull Project project, @NotNull Deployable server, @NotNull String title, boolean foldersOnly,
                             @NotNull FileTransferConfig.Origin origin, @Nullable WebServerConfig.RemotePath initialPath) {
    super(project, true);
    setup(title, initialPath);
  }

  public ServerBrowserDialog(@NotNull Component parent, @NotNull Deployable server, @NotNull String title, boolean foldersOnly,
                             @NotNull FileTransferConfig.Origin origin, @Nullable WebServerConfig.RemotePath initialPath) {
    super(parent, true);
    setup(title, initialPath);
  }

  private void setup(String title, WebServerConfig.RemotePath initialPath) {
    setTitle(title);
    if (initialPath != null) myPathField.setText(initialPath.path);
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() { return myPathField; }

  /** The path typed or chosen, or null when none is. */
  public @Nullable WebServerConfig.RemotePath getPath() {
    String path = myPathField.getText().trim();
    return path.isEmpty() ? null : new WebServerConfig.RemotePath(path);
  }
}
