/*
 * Edits remote SDK credentials taken from a web deployment server configuration, delegating all UI
 * and the current selection to a RemoteSdkByDeploymentForm built in the constructor. init loads a
 * holder into the form, and saveCredentials copies the form's selection back. validate checks in
 * two stages: first the form's own checks, then a slow connection check on SFTP credentials looked
 * up by the selected server id. Final validation is passed to CreateRemoteSdkUIUtil with the
 * project and callbacks.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.FormWithAlignableLabelsColumn;
import com.intellij.remote.ui.RemoteSdkEditorForm;
import com.intellij.ssh.config.unified.SshCredentialsVerifier;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.RemoteCredentialsVerifiableHolder;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebDeploymentCredentialsEditor implements CredentialsEditor<WebDeploymentCredentialsHolder>,
                                                       FormWithAlignableLabelsColumn {

  /**
   * May be null; it is passed unchanged to the form, the SFTP credential lookup and final
   * validation.
   */
  private final @Nullable Project myProject;
  private final @NotNull RemoteSdkByDeploymentForm myDeploymentForm;

  public WebDeploymentCredentialsEditor(@Nullable final Project project, @NotNull final RemoteSdkEditorForm parentForm) {
    myProject = project;
    myDeploymentForm = new RemoteSdkByDeploymentForm(project, parentForm);
  }

  @Override
  public @NotNull String getName() {
    return RemoteSdkBundle.message("remote.interpreter.deployment.configuration.editor.name");
  }

  @Override
  public JPanel getMainPanel() {
    return myDeploymentForm.getMainPanel();
  }

  @Override
  public void onSelected() {
    // The form is refreshed first, and the focus request is deferred until pending focus changes
    // settle, so it is not immediately superseded.
    myDeploymentForm.deploymentSelected();
    IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(
      () -> IdeFocusManager.getGlobalInstance().requestFocus(myDeploymentForm.getPreferredFocusedComponent(), true));
  }

  @Override
  public ValidationInfo validate() {
    final Ref<FileTransferConfig> configRef = Ref.create();
    final ValidationInfo result = validate(configRef);
    // Returns the form's error if there is one; if no SFTP credentials were found for the server,
    // result is null and the editor reports valid without any connection check.
    if (configRef.isNull() || result != null) return result;
    // The slow check runs only after the cheap checks pass, and wrapValidation turns its outcome
    // into the ValidationInfo returned here.
    return SshCredentialsVerifier.wrapValidation(() -> configRef.get().validateSlow(500, false));
  }

  @Override
  public @NlsContexts.DialogMessage String validateFinal(@NotNull Supplier<? extends RemoteSdkAdditionalData<?>> supplier,
                                                         @NotNull Consumer<? super String> helpersPathUpdateCallback) {
    return CreateRemoteSdkUIUtil.validateUsingRemoteSdkCredentials(myProject, supplier, helpersPathUpdateCallback);
  }

  /**
   * Fills the ref as a side effect and returns null on success whether or not credentials were
   * found, so callers must test the ref separately.
   */
  private @Nullable ValidationInfo validate(final Ref<? super FileTransferConfig> config) {
    final ValidationInfo validationInfo = myDeploymentForm.validate();
    if (validationInfo != null) return validationInfo;
    final String webServerId = myDeploymentForm.getDeploymentCredentials().getWebServerConfigId();
    // The lookup can return null, for example when the selected server has no SFTP credentials,
    // which leaves the ref empty.
    final RemoteCredentials sshCredentials = RemoteSdkCredentialsProducerImpl.getCredentialsBySftpServerId(myProject, webServerId);
    if (sshCredentials != null) {
      config.set(credentialsAsFileTransferConfig(sshCredentials));
    }
    return null;
  }

  @Override
  public void saveCredentials(final WebDeploymentCredentialsHolder configuration) {
    final WebDeploymentCredentialsHolder credentials = myDeploymentForm.getDeploymentCredentials();
    // With no selection or an empty server id, the target configuration is left unchanged rather
    // than overwritten.
    if (credentials == null || StringUtil.isEmpty(credentials.getWebServerConfigId())) return;
    configuration.copyFrom(credentials);
  }

  @Override
  public void init(WebDeploymentCredentialsHolder credentials) {
    myDeploymentForm.init(credentials);
  }

  @Override
  public @NotNull List<JBLabel> getLabelsColumn() {
    // Exposes the form's single label so an enclosing form can align its label column.
    return ContainerUtil.immutableList(myDeploymentForm.getNavigatableLabel());
  }

  /**
   * Copies the credentials into a new verifiable holder and wraps it in a config forced to SFTP
   * access, whatever the source credentials describe.
   */
  public static @NotNull FileTransferConfig credentialsAsFileTransferConfig(final @NotNull RemoteCredentials remoteCredentials) {
    final RemoteCredentialsVerifiableHolder credentials = new RemoteCredentialsVerifiableHolder();
    RemoteCredentialsHolder.copyRemoteCredentials(remoteCredentials, credentials);
    final FileTransferConfig config = new FileTransferConfig(credentials);
    config.setAccessType(AccessType.SFTP);
    return config;
  }
}
