/*
 * Adapts a RemoteSdkBySshConfigForm to the credentials-editor contract for SDKs reached through an
 * SSH configuration. Display, selection, quick validation and loading pass straight to the form.
 * The final check goes to CreateRemoteSdkUIUtil with this editor's project. Saving copies the
 * form's credentials into the holder it is given. The project may be null and is handed on
 * unchanged to both the form and the final check.
 */
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.SshConfigCredentialsHolder;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.FormWithAlignableLabelsColumn;
import com.intellij.remote.ui.RemoteSdkEditorForm;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkUIUtil;
import com.jetbrains.plugins.remotesdk.ui.RemoteSdkBySshConfigForm;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SshConfigCredentialsEditor implements CredentialsEditor<SshConfigCredentialsHolder>, FormWithAlignableLabelsColumn {
  @Nullable
  private final Project myProject;
  @NotNull
  private final RemoteSdkBySshConfigForm myForm;

  public SshConfigCredentialsEditor(@Nullable Project project, @NotNull RemoteSdkEditorForm parentForm) {
    this.myProject = project;
    this.myForm = new RemoteSdkBySshConfigForm(project, parentForm);
  }

  @NotNull
  public String getName() {
    // The tab name comes from the resource bundle key ssh.
    return RemoteSdkBundle.message("ssh", new Object[0]);
  }

  public JPanel getMainPanel() {
    return this.myForm.getMainPanel();
  }

  public void onSelected() {
    this.myForm.onSelected();
  }

  public ValidationInfo validate() {
    return this.myForm.validate();
  }

  @NlsContexts.DialogMessage
  public String validateFinal(@NotNull Supplier<? extends RemoteSdkAdditionalData<?>> supplier, @NotNull Consumer<? super String> helpersPathUpdateCallback) {
    return CreateRemoteSdkUIUtil.validateUsingRemoteSdkCredentials(this.myProject, supplier, helpersPathUpdateCallback);
  }

  /**
   * Copies only when the form yields credentials that point to an SSH configuration id; with
   * nothing selected, the target holder keeps its previous values.
   */
  public void saveCredentials(SshConfigCredentialsHolder credentials) {
    SshConfigCredentialsHolder sourceCredentials = this.myForm.getSshCredentials();
    if (sourceCredentials != null && sourceCredentials.getSshId() != null) {
      credentials.copyFrom(sourceCredentials);
    }

  }

  public void init(SshConfigCredentialsHolder credentials) {
    this.myForm.init(credentials);
  }

  @NotNull
  public List<JBLabel> getLabelsColumn() {
    // A one-element immutable list holding the form's navigatable label, the only label this
    // editor offers for aligning with other forms.
    return ContainerUtil.immutableList(new JBLabel[]{this.myForm.getNavigatableLabel()});
  }
}
