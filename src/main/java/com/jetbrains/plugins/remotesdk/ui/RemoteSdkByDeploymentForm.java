package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.remote.ui.RemoteSdkEditorForm;
import com.intellij.ui.components.JBLabel;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses one of the project's SFTP deployment servers as the connection of a remote SDK.
 */
public class RemoteSdkByDeploymentForm {
  private final JPanel myMainPanel = new JPanel(new BorderLayout());
  private final JBLabel myLabel = new JBLabel("Deployment configuration:");
  private final JComboBox<WebServerConfig> myServers = new JComboBox<>();
  private final Project myProject;

  public RemoteSdkByDeploymentForm(@Nullable Project project, @NotNull RemoteSdkEditorForm parentForm) {
    myProject = project;
    myMainPanel.add(myLabel, BorderLayout.WEST);
    myMainPanel.add(myServers, BorderLayout.CENTER);
    myLabel.setLabelFor(myServers);
  }

  public JPanel getMainPanel() {
    return myMainPanel;
  }

  /**
   * Fills the list with the project's SFTP servers as they are now.
   */
  public void deploymentSelected() {
    // Saved first, because removeAllItems clears the selection.
    Object selected = myServers.getSelectedItem();
    myServers.removeAllItems();
    // With no project there are no servers to list.
    List<WebServerConfig> servers = myProject == null ? List.of() : RemoteSdkUtil.getSftpServerList(myProject);
    for (WebServerConfig server : servers) {
      myServers.addItem(server);
    }
    // The combo is not editable, so an item that is no longer listed is rejected, and the first
    // server added stays selected.
    if (selected != null) myServers.setSelectedItem(selected);
  }

  public JComponent getPreferredFocusedComponent() {
    return myServers;
  }

  @Nullable
  public ValidationInfo validate() {
    // Also the case when the project has no SFTP servers.
    if (myServers.getSelectedItem() == null) {
      return new ValidationInfo("Deployment configuration is not chosen", myServers);
    }
    return null;
  }

  @Nullable
  public WebDeploymentCredentialsHolder getDeploymentCredentials() {
    // The cast holds because only WebServerConfig items are ever added.
    WebServerConfig server = (WebServerConfig)myServers.getSelectedItem();
    if (server == null) return null;
    WebDeploymentCredentialsHolder credentials = new WebDeploymentCredentialsHolder();
    credentials.setWebServerConfigId(server.getId());
    credentials.setWebServerConfigName(server.getName());
    return credentials;
  }

  public void init(WebDeploymentCredentialsHolder credentials) {
    // The list is refreshed first, so the id is matched against the servers as they are now.
    deploymentSelected();
    // There is no break, so the last match wins; with no match the selection is left as the
    // refresh left it.
    for (int i = 0; i < myServers.getItemCount(); i++) {
      if (myServers.getItemAt(i).getId().equals(credentials.getWebServerConfigId())) {
        myServers.setSelectedIndex(i);
      }
    }
  }

  public JBLabel getNavigatableLabel() {
    return myLabel;
  }
}
