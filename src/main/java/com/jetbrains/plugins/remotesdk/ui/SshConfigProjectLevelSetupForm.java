package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.remote.ui.SdkScopeController;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells that the chosen SSH configuration is saved in a project only, which an IDE-level setting cannot use, and offers to move it
 * to the IDE level. Moving is offered only while the setting itself is not project-level.
 */
public class SshConfigProjectLevelSetupForm {
  private final JPanel myMainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
  private final JLabel myMessageLabel = new JLabel();
  private final JButton myMoveButton = new JButton(RemoteSdkBundle.message("button.move.to.ide.level"));
  private final @NotNull Listener myListener;
  private final @NotNull SdkScopeController mySdkScopeController;
  private @Nullable Project myProject;
  private @Nullable String mySshConfigName;

  public SshConfigProjectLevelSetupForm(@Nullable Project project, @Nullable String sshConfigName, @NotNull Listener listener,
                                        @NotNull SdkScopeController sdkScopeController) {
    myProject = project;
    mySshConfigName = sshConfigName;
    myListener = listener;
    mySdkScopeController = sdkScopeController;
    myMainPanel.add(myMessageLabel);
    myMainPanel.add(myMoveButton);
    myMoveButton.addActionListener(e -> moveToIdeLevel());
    // Listening to the scope keeps the button's visibility in step when the setting switches
    // between project and IDE level.
    sdkScopeController.addListener(this::updateMessage);
    // Sets the label and button at once, before any setter is called.
    updateMessage();
  }

  public JPanel getMainPanel() {
    return myMainPanel;
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * The project that holds the configuration, or null when no open project holds it.
   */
  public void setProject(@Nullable Project project) {
    myProject = project;
    updateMessage();
  }

  public void setSshConfigName(@Nullable String sshConfigName) {
    mySshConfigName = sshConfigName;
    updateMessage();
  }

  private void updateMessage() {
    // Without a project the label says the configuration was not found, naming it only.
    myMessageLabel.setText(myProject != null
                           ? RemoteSdkBundle.message("label.ssh.config.saved.in.project", mySshConfigName, myProject.getName())
                           : RemoteSdkBundle.message("label.ssh.config.not.found", mySshConfigName));
    // Moving needs a project to take the configuration from and is hidden while the setting is
    // project-level.
    myMoveButton.setVisible(myProject != null && !mySdkScopeController.isProjectLevel());
  }

  /**
   * Saves the configuration at the IDE level and tells the listener; nothing happens when the project no longer has it.
   */
  public void moveToIdeLevel() {
    // Nothing to look up without both a project and a name.
    if (myProject == null || mySshConfigName == null) return;
    SshConfig config = SshConfigManager.getInstance(myProject).findConfigByName(mySshConfigName);
    // A configuration that is gone or already IDE-level is left alone and the listener is not
    // told.
    if (config == null || !config.isProjectLevel()) return;
    config.setProjectLevel(false);
    // Called after the flag is cleared, so the listener sees the configuration as IDE-level.
    myListener.onConfigMoved(config);
  }

  public interface Listener {
    void onConfigMoved(@NotNull SshConfig sshConfig);
  }
}
