// Stand-in for the IDE platform's CreateRemoteSdkForm: a plain Swing form with the interpreter path that makes remote SDK data.
package com.intellij.remote.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.util.List;

public abstract class CreateRemoteSdkForm<T extends RemoteSdkAdditionalData> extends JPanel implements RemoteSdkEditorForm {
  private final BundleAccessor myBundleAccessor;
  private final JTextField myInterpreterPathField = new JTextField();
  private final JTextField myTempFilesPathField = new JTextField();
  private T myData;
  private boolean myChangeTypeEnabled = true;

  /**
   * The project, container, scope controller and validator are ignored here, while the platform's
   * form builds its connection and scope controls from them.
   */
  protected CreateRemoteSdkForm(@Nullable Project project, @NotNull RemoteSdkEditorContainer container, @NotNull SdkScopeController scopeController,
                                @Nullable Runnable validator, @NotNull BundleAccessor bundleAccessor) {
    myBundleAccessor = bundleAccessor;
    add(myInterpreterPathField);
    add(myTempFilesPathField);
  }

  @Override
  public @NotNull BundleAccessor getBundleAccessor() { return myBundleAccessor; }

  public void init(@NotNull T data) {
    myData = data;
    myInterpreterPathField.setText(data.getInterpreterPath());
    myTempFilesPathField.setText(data.getHelpersPath());
  }

  public void disableChangeTypePanel() { myChangeTypeEnabled = false; }

  public void setInterpreterPathVisible(boolean visible) { myInterpreterPathField.setVisible(visible); }

  public void setTempFilesPathVisible(boolean visible) { myTempFilesPathField.setVisible(visible); }

  protected abstract @NotNull List<CredentialsLanguageContribution> getContributions();

  protected abstract @NotNull T doCreateSdkData(@NotNull String interpreterPath);

  /** New data with the form's interpreter path and the connection of the data the form was opened with. */
  @SuppressWarnings("unchecked")
  protected T createSdkDataInner() {
    T data = doCreateSdkData(myInterpreterPathField.getText());
    if (myData != null) {
      data.connectionCredentials().setCredentials(myData.getRemoteConnectionType().getCredentialsKey(), myData.connectionCredentials().getCredentials());
    }
    data.setHelpersPath(myTempFilesPathField.getText());
    return data;
  }

  public T createSdkData() throws RemoteSdkException {
    if (myData == null) throw new RemoteSdkException("No connection was chosen");
    return createSdkDataInner();
  }

  /** Whether some contribution of the form's language handles that connection kind. */
  public boolean isConnectionTypeSupported(@NotNull CredentialsType type) {
    for (CredentialsLanguageContribution<?> contribution : getContributions()) {
      if (contribution.getType() == type) return true;
    }
    return false;
  }

  public @Nullable ValidationInfo validateRemoteInterpreter() {
    if (myInterpreterPathField.isVisible() && myInterpreterPathField.getText().isBlank()) {
      return new ValidationInfo("Interpreter path is not specified", myInterpreterPathField);
    }
    return null;
  }
}
