/*
 * Adds a project-settings row that shows a Docker interpreter's container settings as read-only
 * command-line text and edits them through a dialog. The provider creates this component and
 * recognizes it by type. `onInterpreterChange` loads a cloned copy of the stored settings and the
 * interpreter's Docker server account into fields. The browse button's dialog works on those same
 * fields. After OK, the text is rebuilt, and the settings are written back to the per-project
 * manager with a change notification, but only when an interpreter id is known. In the default
 * project the field is disabled and shows an error message instead.
 */
package com.jetbrains.php.remote.docker.ui;

import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.docker.remote.DockerInterpreterContainerSettingsEditorDialog;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.remote.docker.PhpDockerContainerSettingsManager;
import com.jetbrains.php.remote.docker.PhpDockerProcessUtil;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.ui.PhpProjectConfigComponentProvider;
import com.jetbrains.php.remote.interpreter.ui.PhpRemoteInterpreterConfigurationForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jetbrains.annotations.NotNull;

public class PhpDockerContainerComponentProvider extends PhpProjectConfigComponentProvider {
  private static final Logger LOG = Logger.getInstance(PhpDockerContainerComponentProvider.class);

  @Override
  public @NotNull PhpProjectConfigComponent create(@NotNull Project project) {
    return new PhpDockerContainerComponent(project);
  }

  @Override
  public boolean isChildComponent(@NotNull PhpProjectConfigComponent component) {
    return component instanceof PhpDockerContainerComponent;
  }

  static final class PhpDockerContainerComponent extends PhpProjectConfigComponent {
    private final Project myProject;
    /**
     * Set on every interpreter change, including non-Docker ones; while null or empty, dialog
     * edits update the text but are never saved.
     */
    private String myInterpreterId;
    private final TextFieldWithBrowseButton myContainerSettingsField;
    /**
     * Null when the interpreter has no Docker credentials or the account lookup fails; it is
     * passed to the dialog as is.
     */
    private RemoteServer<?> myCurrentServer;
    /**
     * Null until a Docker interpreter is selected in a non-default project; holds the clone, not
     * the manager's stored instance.
     */
    private DockerContainerSettings myContainerSettings;

    PhpDockerContainerComponent(@NotNull Project project) {
      this.myProject = project;
      myContainerSettingsField = new TextFieldWithBrowseButton(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          DockerInterpreterContainerSettingsEditorDialog dialog =
            new DockerInterpreterContainerSettingsEditorDialog((RemoteServer)myCurrentServer, myContainerSettings);
          // On OK the text is rebuilt from the same object handed to the dialog, so the edits are
          // read back from that object.
          if (dialog.showAndGet()) {
            myContainerSettingsField.setText(DockerContainerSettings.settingsToCli(myContainerSettings));
            if (StringUtil.isNotEmpty(myInterpreterId)) {
              PhpDockerContainerSettingsManager.getInstance(myProject).setSettings(myInterpreterId, myContainerSettings);
              PhpRemoteInterpreterConfigurationForm.fireChanges(myProject);
            }
          }
        }
      });
      // The text cannot be typed into; it changes only through the dialog or an interpreter
      // change.
      myContainerSettingsField.getTextField().setEditable(false);
      // The default project has no per-project container settings, so the field is disabled and
      // shows an explanatory message.
      if (project.isDefault()) {
        myContainerSettingsField.setEnabled(false);
        myContainerSettingsField.setText(PhpBundle.message("PhpProjectConfigurable.docker.default.project.error.tooltip"));
      }
      init(myContainerSettingsField, PhpBundle.message("label.docker.container"));
    }

    @Override
    public boolean isAvailable(@NotNull PhpRemoteSdkAdditionalData data) {
      // Compared by identity against the credentials type instance returned by
      // `DockerCredentialsType.getInstance()`.
      return data.getRemoteConnectionType() == DockerCredentialsType.getInstance();
    }

    @Override
    public void onInterpreterChange(@NotNull String interpreterId, @NotNull PhpRemoteSdkAdditionalData data) {
      myInterpreterId = interpreterId;
      boolean isDocker = isAvailable(data);
      // For non-Docker interpreters or the default project, the settings, server and text keep
      // their previous values.
      if (isDocker && !myProject.isDefault()) {
        // Works on `clone()` of the stored settings, so the manager sees edits only through
        // `setSettings` after the dialog's OK.
        myContainerSettings = PhpDockerContainerSettingsManager.getInstance(myProject).getSettings(interpreterId).clone();
        DockerCredentialsHolder holder = DockerCredentialsHolder.tryGetDockerCredentials(data);
        try {
          // Missing credentials give a null server rather than an error.
          myCurrentServer = holder == null ? null : PhpDockerProcessUtil.getAccount(holder);
        }
        catch (RemoteSdkException e) {
          // no account available, ignore
          LOG.debug(e);
          myCurrentServer = null;
        }
        myContainerSettingsField.setText(DockerContainerSettings.settingsToCli(myContainerSettings));
      }
    }

    @Override
    public void disposeUI() {
      // Disposes the field created in the constructor.
      Disposer.dispose(myContainerSettingsField);
    }
  }
}
