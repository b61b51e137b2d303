// Stand-in for the web deployment plug-in's WebServerCombo: a combo box of the project's deployment servers.
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public class WebServerCombo extends JComboBox<WebServerConfig> implements Disposable {
  private Project myProject;

  public WebServerCombo(boolean allowEmpty, int preferredWidth, boolean showGroups, boolean showAutoUpload) { }

  /** Fills the combo with the project's servers. */
  public void setProject(@NotNull Project project) {
    myProject = project;
    removeAllItems();
    for (WebServerConfig server : GroupedServersConfigManager.getInstance(project).getServers()) addItem(server);
  }

  /** Selects the server, or nothing for null. */
  public void resetToServerOrGroup(@Nullable WebServerConfig server) { setSelectedItem(server); }

  public void selectServer(@NotNull WebServerConfig server) { setSelectedItem(server); }

  public @Nullable WebServerConfig getSelectedServer() { return (WebServerConfig)getSelectedItem(); }

  @Override
  public void dispose() { removeAllItems(); }
}
