package com.jetbrains.php.debug.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.servers.PhpPathMappingsConverter;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Form that finds the local file of a remote script through the deployment servers of a project: it lists the chosen project's
 * deployment servers whose mappings cover the remote file, hands the local file that the selected server maps it to (or null) to
 * the given processor, and gives the PHP path mappings that follow from that server. Rows 0 and 1 of the configuration panel
 * hold the project and the server; subclasses add theirs below.
 */
public class PhpMappingsFromDeploymentDetectorForm {
  protected final JPanel myMainPanel;
  protected final JPanel myConfigurationPanel;
  protected final WebServerCombo myWebServerCombo;
  private final PhpProjectComboBox myProjectCombo;
  private final JBLabel myLocalFileLabel;
  private final JBLabel myMessage;
  private final String myRemoteFilePath;
  private final NullableConsumer<VirtualFile> mySelectedFileProcessor;

  public PhpMappingsFromDeploymentDetectorForm(@NotNull String remoteFilePath,
                                               @NotNull List<Project> projects,
                                               @NotNull NullableConsumer<VirtualFile> selectedFileProcessor) {
    myRemoteFilePath = remoteFilePath;
    mySelectedFileProcessor = selectedFileProcessor;
    myProjectCombo = new PhpProjectComboBox();
    // The combo starts empty of filtering; reloadServers removes the servers that cannot map the
    // remote file.
    myWebServerCombo = new WebServerCombo(false, -1, false, false);
    myConfigurationPanel = new JPanel(new GridBagLayout());
    final GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.WEST;
    // Row 0 holds the project and row 1 the server; labels keep their size with 5 pixels to the
    // right, controls fill the row, and each row has 5 pixels below.
    for (int row = 0; row < 2; row++) {
      gc.gridy = row;
      gc.gridx = 0;
      gc.insets = new Insets(0, 0, 5, 5);
      gc.fill = GridBagConstraints.NONE;
      myConfigurationPanel.add(new JBLabel(PhpBundle.message(row == 0 ? "debug.server.detect.from.deployment.project.label"
                                                                      : "debug.server.detect.from.deployment.server.label")), gc);
      gc.gridx = 1;
      gc.insets = new Insets(0, 0, 5, 0);
      gc.fill = GridBagConstraints.HORIZONTAL;
      myConfigurationPanel.add(row == 0 ? myProjectCombo : myWebServerCombo, gc);
    }
    myLocalFileLabel = new JBLabel();
    myMessage = createMessage();
    myMainPanel = new JPanel(new BorderLayout(0, 5));
    myMainPanel.add(myConfigurationPanel, BorderLayout.NORTH);
    myMainPanel.add(myLocalFileLabel, BorderLayout.CENTER);
    myMainPanel.add(myMessage, BorderLayout.SOUTH);

    // The project list must not be empty, or get(0) throws; the first project starts selected.
    myProjectCombo.setProjects(projects, projects.get(0));
    // This already hands the first result to the processor during construction, before any
    // listener exists. A subclass that overrides getRemoteFilePath, createMessage or
    // createWebServerFilter is called here before its own fields are set.
    reloadServers();
    // A new project means a new server list, and so a new local file.
    myProjectCombo.addActionListener(e -> reloadServers());
    // The path is asked for on each selection, so a subclass can make it depend on its own fields.
    myWebServerCombo.addActionListener(e -> updateLocalFile(getRemoteFilePath()));
  }

  /** Fills the server combo with the selected project's servers that the filter accepts; the message shows when none does. */
  private void reloadServers() {
    final Project project = getSelectedProject();
    myWebServerCombo.setProject(project);
    // The filter gets the remote file's own path, not getRemoteFilePath(); a subclass that changes
    // the path must also override this filter to change which servers are listed.
    final Condition<WebServerConfig> filter = createWebServerFilter(new WebServerConfig.RemotePath(myRemoteFilePath));
    // Items are removed from the end so the indices still to be checked do not shift.
    for (int i = myWebServerCombo.getItemCount() - 1; i >= 0; i--) {
      if (!filter.value(myWebServerCombo.getItemAt(i))) {
        myWebServerCombo.removeItemAt(i);
      }
    }
    myMessage.setVisible(myWebServerCombo.getItemCount() == 0);
    updateLocalFile(getRemoteFilePath());
  }

  /** The remote path that the selected server maps to a local file: here the remote file's own path. */
  protected @Nullable WebServerConfig.RemotePath getRemoteFilePath() {
    return new WebServerConfig.RemotePath(myRemoteFilePath);
  }

  /** Finds the local file of the path through the selected server, shows it and hands it (null when none) to the processor. */
  protected void updateLocalFile(@Nullable WebServerConfig.RemotePath path) {
    final WebServerConfig server = myWebServerCombo.getSelectedServer();
    // With no server (an empty list) or no path the file is null, and the processor is still
    // called so it can drop an earlier file.
    final VirtualFile file = path == null || server == null
                             ? null
                             : PhpPathMappingsConverter.findLocalFile(path, server, PublishConfig.getInstance(getSelectedProject()));
    myLocalFileLabel.setText(PhpBundle.message("debug.server.detect.from.deployment.local.file", file == null ? "-" : file.getPresentableUrl()));
    mySelectedFileProcessor.consume(file);
  }

  /** Shown instead of a server when no deployment server of the project covers the remote file. */
  protected @NotNull JBLabel createMessage() {
    return new JBLabel(PhpBundle.message("debug.server.can.not.detect.path.mappings.from.deployment"));
  }

  /** The servers listed: those whose deployment mappings give a local path for the remote path. */
  protected @NotNull Condition<WebServerConfig> createWebServerFilter(final @NotNull WebServerConfig.RemotePath path) {
    final PublishConfig publishConfig = PublishConfig.getInstance(getSelectedProject());
    return server -> PhpPathMappingsConverter.findLocalPath(path, server, publishConfig) != null;
  }

  /** The PHP path mappings of the selected server, its deployment root being the server's own; null without a server. */
  protected @Nullable List<PathMappingSettings.PathMapping> getPathMappings() {
    final WebServerConfig server = myWebServerCombo.getSelectedServer();
    return server == null ? null : PhpPathMappingsConverter.getMappings(getSelectedProject(), server, "");
  }

  public Project getSelectedProject() {
    return myProjectCombo.getSelectedProject();
  }

  public void disposeUI() {
    // Only the server combo needs disposing; call this once when the form is no longer shown.
    Disposer.dispose(myWebServerCombo);
  }
}
