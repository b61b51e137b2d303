/*
 * Adapts a VagrantCredentialsEditor form to the credentials-editor contract for SDKs running
 * inside a Vagrant machine. Most calls pass through to the form. validate adds a slower check on
 * the connection config that the form derives. Saving copies just the Vagrant folder and machine
 * name. As in the SSH editor, the final check goes to CreateRemoteSdkUIUtil with the possibly null
 * project.
 */
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.FormWithAlignableLabelsColumn;
import com.intellij.remote.ui.RemoteSdkEditorForm;
import com.intellij.ssh.config.unified.SshCredentialsVerifier;
import com.intellij.ui.components.JBLabel;
import com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkUIUtil;
import com.jetbrains.plugins.remotesdk.ui.VagrantCredentialsEditor;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VagrantRemoteCredentialsEditor implements CredentialsEditor<VagrantBasedCredentialsHolder>, FormWithAlignableLabelsColumn {
  @Nullable
  private final Project myProject;
  @NotNull
  private final VagrantCredentialsEditor myVagrantCredentialsForm;

  public VagrantRemoteCredentialsEditor(@NotNull VagrantSupport support, @NotNull RemoteSdkEditorForm parentForm, @Nullable Project project) {
    this.myProject = project;
    this.myVagrantCredentialsForm = new VagrantCredentialsEditor(support, parentForm, project);
  }

  @NotNull
  public String getName() {
    // Uses the name of the Vagrant credentials type singleton, so the editor's title matches that
    // type.
    return VagrantCredentialsType.getInstance().getName();
  }

  @NlsContexts.DialogMessage
  public String validateFinal(@NotNull Supplier<? extends RemoteSdkAdditionalData<?>> supplier, @NotNull Consumer<? super String> helpersPathUpdateCallback) {
    return CreateRemoteSdkUIUtil.validateUsingRemoteSdkCredentials(this.myProject, supplier, helpersPathUpdateCallback);
  }

  /**
   * Only the folder and machine name are transferred; if the form has no credentials, the target
   * is left as it was.
   */
  public void saveCredentials(VagrantBasedCredentialsHolder credentials) {
    VagrantBasedCredentialsHolder sourceCredentials = this.myVagrantCredentialsForm.getVagrantCredentials();
    if (sourceCredentials != null) {
      credentials.setVagrantFolder(sourceCredentials.getVagrantFolder());
      credentials.setMachineName(sourceCredentials.getMachineName());
    }

  }

  public void init(VagrantBasedCredentialsHolder credentials) {
    this.myVagrantCredentialsForm.initVagrantSettings(credentials);
  }

  public JPanel getMainPanel() {
    return this.myVagrantCredentialsForm.getPanel();
  }

  public void onSelected() {
    this.myVagrantCredentialsForm.onSelected();
    // Focus is requested only after pending focus changes settle, so focus changes still in flight
    // do not override the preferred field.
    IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(() -> {
      IdeFocusManager.getGlobalInstance().requestFocus(this.myVagrantCredentialsForm.getPreferredFocusedComponent(), true);
    });
  }

  public ValidationInfo validate() {
    // The form may store a derived file-transfer config here while validating; otherwise the
    // reference stays empty.
    Ref<FileTransferConfig> confRef = Ref.create();
    ValidationInfo validationInfo = this.myVagrantCredentialsForm.validate(confRef, true);
    // Without a config there is nothing further to check, so the form's result, possibly null, is
    // final.
    if (confRef.isNull()) {
      return validationInfo;
    } else {
      // A problem the form already found takes precedence. Otherwise the config's validateSlow
      // check runs, and wrapValidation turns its outcome into a ValidationInfo.
      return validationInfo != null ? validationInfo : SshCredentialsVerifier.wrapValidation(() -> {
        confRef.get().validateSlow(500L, false);
      });
    }
  }

  @NotNull
  public List<JBLabel> getLabelsColumn() {
    // Label alignment is delegated entirely to the form's own label list.
    return this.myVagrantCredentialsForm.getLabelsColumn();
  }
}
