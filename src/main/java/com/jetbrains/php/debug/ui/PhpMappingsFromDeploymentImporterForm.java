/*
 * A settings form where the user types a deployment root, from which the remote file path is
 * turned into a path relative to that root. Each edit of the root field goes through a 200 ms
 * alarm into updateLocalFilePath, which stores the relative path in myRelativeRemotePath and
 * passes it to the parent's updateLocalFile. The parent reads the same value back through
 * getRemoteFilePath. Path mappings come from the selected server, the selected project and the
 * current root text. disposeUI detaches the listener, marks the form disposed and disposes the
 * alarm's parent.
 */
package com.jetbrains.php.debug.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.Alarm;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.servers.PhpPathMappingsConverter;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMappingsFromDeploymentImporterForm extends PhpMappingsFromDeploymentDetectorForm {
  private static final Logger LOG = Logger.getInstance(PhpMappingsFromDeploymentImporterForm.class);

  private final JTextField myDeploymentRootField;
  private final DocumentAdapter myPathTextFieldListener;
  private final @NotNull Disposable myDisposable;
  private final @NotNull Alarm myReloadAlarm;
  private boolean myDisposed = false;
  /**
   * Holds the last computed path relative to the deployment root, or null when the root or the
   * remainder is empty.
   */
  private volatile WebServerConfig.RemotePath myRelativeRemotePath;

  public PhpMappingsFromDeploymentImporterForm(@NotNull String remoteFilePath,
                                               @NotNull List<Project> projects,
                                               @NotNull NullableConsumer<VirtualFile> selectedFileProcessor) {
    super(remoteFilePath, projects, selectedFileProcessor);
    myDisposable = Disposer.newDisposable();
    // The alarm is bound to the main panel and to myDisposable, so disposing myDisposable in
    // disposeUI ends pending requests.
    myReloadAlarm = new Alarm(myMainPanel, myDisposable);
    myDeploymentRootField = new JTextField();

    final GridBagConstraints gc = new GridBagConstraints();

    gc.insets = new Insets(0, 0, 0, 5);
    gc.gridx = 0;
    // The label sits in column 0 of row 2, and the text field is added to column 1 of the same row
    // below.
    gc.gridy = 2;
    final JBLabel label = new JBLabel();
    label.setText(PhpBundle.message("debug.server.import.from.deployment.deployment.root.label"));
    label.setLabelFor(myDeploymentRootField);
    myConfigurationPanel.add(label, gc);

    myPathTextFieldListener = new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull final DocumentEvent e) {
        // Every document change reschedules the computation with the remote path captured at
        // construction.
        scheduleInfoComputation(remoteFilePath);
      }
    };
    myDeploymentRootField.getDocument().addDocumentListener(myPathTextFieldListener);

    gc.insets = new Insets(0, 0, 0, 0);
    gc.gridx = 1;
    gc.fill = GridBagConstraints.HORIZONTAL;
    myConfigurationPanel.add(myDeploymentRootField, gc);
  }

  @Override
  protected @Nullable WebServerConfig.RemotePath getRemoteFilePath() {
    return myRelativeRemotePath;
  }

  private void scheduleInfoComputation(final @NotNull String remotePath) {
    // Once disposeUI has run, further edits schedule nothing.
    if (myDisposed) {
      return;
    }
    // Cancelling first keeps only the latest request, so typing three characters quickly gives one
    // update 200 ms after the last one.
    myReloadAlarm.cancelAllRequests();
    myReloadAlarm.addComponentRequest(() -> updateLocalFilePath(remotePath), 200);
  }

  public void updateLocalFilePath(final @NotNull String remotePath) {
    final String pathToRoot = getPathToDeploymentRoot();
    if (StringUtil.isNotEmpty(pathToRoot)) {
      // Takes the part of the full remote path that remains after the deployment root.
      final String relative = PhpPathMappingsConverter.getPathRemainder(remotePath, pathToRoot, true);

      if (LOG.isDebugEnabled()) {
        LOG.debug("Update local file path, deployment root: " + pathToRoot + ", full path: " + remotePath + ", relative: " + relative);
      }

      // An empty remainder is stored as null rather than as an empty RemotePath.
      myRelativeRemotePath = StringUtil.isEmpty(relative) ? null : new WebServerConfig.RemotePath(relative);
    } else {
      myRelativeRemotePath = null;
    }
    // The stored value, null included, is what the parent uses to look up the local file.
    updateLocalFile(myRelativeRemotePath);
  }

  @Override
  protected @NotNull JBLabel createMessage() {
    final JBLabel label = new JBLabel();
    label.setText(PhpBundle.message("debug.server.import.from.deployment.no.deployment.configurations.message"));
    label.setIcon(UIUtil.getBalloonWarningIcon());
    label.setToolTipText(PhpBundle.message("debug.server.import.from.deployment.no.deployment.configurations.tooltip"));
    return label;
  }

  @Override
  protected @NotNull Condition<WebServerConfig> createWebServerFilter(final @NotNull WebServerConfig.RemotePath path) {
    // Every server passes this filter, whatever the path.
    return Conditions.alwaysTrue();
  }

  private @NotNull String getPathToDeploymentRoot() {
    // The null check covers a call made before the constructor assigns the field, for example
    // during the superclass constructor.
    return myDeploymentRootField == null ? "" : StringUtil.notNullize(myDeploymentRootField.getText());
  }

  @Override
  protected @Nullable List<PathMappingSettings.PathMapping> getPathMappings() {
    final WebServerConfig webConfig = myWebServerCombo.getSelectedServer();
    // With no server selected a warning is logged and no mappings are returned.
    if (webConfig == null) {
      LOG.warn(PhpBundle.message("debug.server.can.not.detect.path.mappings.from.deployment"));
      return null;
    }
    final Project project = getSelectedProject();
    return PhpPathMappingsConverter.getMappings(project, webConfig, getPathToDeploymentRoot());
  }

  @Override
  public void disposeUI() {
    super.disposeUI();
    // The listener is removed before the flag is set and the alarm's parent is disposed, so no new
    // request is queued afterwards.
    myDeploymentRootField.getDocument().removeDocumentListener(myPathTextFieldListener);
    myDisposed = true;
    Disposer.dispose(myDisposable);
  }
}
