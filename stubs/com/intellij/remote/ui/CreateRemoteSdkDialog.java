// Stand-in for the IDE platform's CreateRemoteSdkDialog: the dialog that makes a remote SDK through its factory (closes as cancelled without a screen).
package com.intellij.remote.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkFactoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CreateRemoteSdkDialog<T extends RemoteSdkAdditionalData> extends DialogWrapper implements RemoteSdkEditorContainer {
  private final Project myProject;
  private final List<Sdk> myExistingSdks;
  private CreateRemoteSdkForm<T> myForm;
  private Sdk mySdk;

  protected CreateRemoteSdkDialog(@Nullable Project project, @NotNull Collection<Sdk> existingSdks) {
    super(project, true);
    myProject = project;
    myExistingSdks = new ArrayList<>(existingSdks);
  }

  protected abstract @NotNull RemoteSdkFactoryImpl<T> createRemoteSdkFactory();

  public abstract @NotNull CreateRemoteSdkForm<T> createRemoteSdkForm();

  protected abstract boolean isModified(@NotNull T oldData, @NotNull T newData);

  @Override
  protected @Nullable JComponent createCenterPanel() {
    myForm = createRemoteSdkForm();
    return myForm;
  }

  /** Checks the form's data by making the SDK from it. */
  protected void onValidationPress() {
    doOKAction();
  }

  @Override
  protected void doOKAction() {
    try {
      T data = myForm.createSdkData();
      mySdk = createRemoteSdkFactory().createRemoteSdk(myProject, data, null, myExistingSdks);
      super.doOKAction();
    }
    catch (RemoteSdkException e) {
      setErrorText(e.getMessage());
    }
  }

  public @Nullable Sdk getSdk() { return mySdk; }

  @Override
  public void updateSize() { pack(); }

  @Override
  public @NotNull Disposable getDisposable() { return super.getDisposable(); }
}
