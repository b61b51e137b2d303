// Stand-in for the IDE platform's DockerInterpreterContainerSettingsEditorDialog: edits an interpreter's container settings in place.
package com.intellij.docker.remote;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.remoteServer.configuration.RemoteServer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Shows the settings of the container as docker run options; without a screen the dialog closes as cancelled and changes nothing. */
public class DockerInterpreterContainerSettingsEditorDialog extends DialogWrapper {
  private final RemoteServer<DockerCloudConfiguration> myServer;
  private final DockerContainerSettings mySettings;

  public DockerInterpreterContainerSettingsEditorDialog(@Nullable RemoteServer<DockerCloudConfiguration> server,
                                                        @NotNull DockerContainerSettings settings) {
    super(true);
    myServer = server;
    mySettings = settings;
    setTitle("Edit Docker Container Settings");
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.add(new JLabel(DockerContainerSettings.settingsToCli(mySettings)));
    return panel;
  }
}
