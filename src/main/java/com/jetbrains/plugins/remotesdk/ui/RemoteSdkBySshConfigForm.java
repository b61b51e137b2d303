package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.remote.PresentableId;
import com.intellij.remote.SshConfigCredentialsHolder;
import com.intellij.remote.ui.RemoteSdkEditorForm;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.ssh.ui.unified.SshConfigComboBox;
import com.intellij.ssh.ui.unified.SshConfigVisibility;
import com.intellij.ui.components.JBLabel;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses one of the saved SSH configurations as the connection of a remote SDK.
 */
public class RemoteSdkBySshConfigForm {
  private final JPanel myMainPanel = new JPanel(new BorderLayout());
  private final JBLabel myLabel = new JBLabel(RemoteSdkBundle.message("label.ssh.configuration"));
  private final SshConfigComboBox myConfigs;
  private final Project myProject;

  public RemoteSdkBySshConfigForm(@Nullable Project project, @NotNull RemoteSdkEditorForm parentForm) {
    myProject = project;
    Disposable disposable = Disposer.newDisposable();
    myConfigs = new SshConfigComboBox(project, disposable, SshConfigVisibility.Project);
    myMainPanel.add(myLabel, BorderLayout.WEST);
    myMainPanel.add(myConfigs, BorderLayout.CENTER);
    myLabel.setLabelFor(myConfigs);
  }

  public JPanel getMainPanel() {
    return myMainPanel;
  }

  /**
   * Fills the list with the SSH configurations as they are now, keeping the choice.
   */
  public void onSelected() {
    myConfigs.reload();
  }

  public JComponent getPreferredFocusedComponent() {
    return myConfigs;
  }

  @Nullable
  public ValidationInfo validate() {
    if (myConfigs.getSelectedSshConfig() == null) {
      return new ValidationInfo(RemoteSdkBundle.message("dialog.message.ssh.configuration.not.chosen"), myConfigs);
    }
    return null;
  }

  /**
   * Credentials naming the chosen configuration, or null when none is chosen.
   */
  @Nullable
  public SshConfigCredentialsHolder getSshCredentials() {
    SshConfig config = myConfigs.getSelectedSshConfig();
    // The presentable id carries the id and the name that init later looks up.
    return config == null ? null : new SshConfigCredentialsHolder(config.createPresentableId());
  }

  /**
   * Chooses the configuration the credentials name: by its id, else by its name.
   */
  public void init(SshConfigCredentialsHolder credentials) {
    // Reloaded first, so a configuration saved since the list was last filled can be found.
    myConfigs.reload();
    PresentableId sshId = credentials.getSshId();
    // Without an id the reloaded choice stays as it is.
    if (sshId == null) return;
    SshConfigManager manager = SshConfigManager.getInstance(myProject);
    // The id is tried first; the name is tried only when the id is absent or no longer matches a
    // configuration.
    SshConfig config = sshId.getId() != null ? manager.findConfigById(sshId.getId()) : null;
    if (config == null && sshId.getName() != null) config = manager.findConfigByName(sshId.getName());
    // When neither the id nor the name matches, the selection is left unchanged.
    if (config != null) myConfigs.select(config);
  }

  public JBLabel getNavigatableLabel() {
    return myLabel;
  }
}
