/*
 * Dialog for creating a PHP remote interpreter. It plugs PHP pieces into the generic remote SDK
 * dialog: the SDK factory, the connection form, the help id and the rule for when edited data
 * counts as changed. The project is stored before initDialog() runs because createRemoteSdkForm()
 * reads it.
 */
package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkFactoryImpl;
import com.intellij.remote.ui.CreateRemoteSdkDialog;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteInterpreterFactory;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCreateRemoteInterpreterDialog extends CreateRemoteSdkDialog<PhpRemoteSdkAdditionalData> {
  @NotNull private final Project myProject;

  public PhpCreateRemoteInterpreterDialog(@NotNull Project project) {
    super(project, ContainerUtil.emptyList());
    myProject = project;
    initDialog();
  }

  @NotNull
  @Override
  protected RemoteSdkFactoryImpl<PhpRemoteSdkAdditionalData> createRemoteSdkFactory() {
    return new PhpRemoteInterpreterFactory();
  }

  private void initDialog() {
    setTitle(PhpRemoteSdkBundle.message("remote.interpreter.configure.title"));
    init();
  }

  @NotNull
  @Override
  public PhpCreateRemoteSdkForm createRemoteSdkForm() {
    // The form's validator is wired to onValidationPress, so validating in the form goes through
    // the dialog.
    return new PhpCreateRemoteSdkForm(myProject, this, this::onValidationPress);
  }

  @Override
  protected boolean isModified(@NotNull PhpRemoteSdkAdditionalData oldData, @NotNull PhpRemoteSdkAdditionalData newData) {
    // Only the interpreter path, the helpers path and the connection are compared. For example,
    // two data objects that differ only in custom ini path count as unmodified.
    return !oldData.getInterpreterPath().equals(newData.getInterpreterPath()) ||
           !oldData.getHelpersPath().equals(newData.getHelpersPath()) ||
           !oldData.connectionEquals(newData);
  }

  @Nullable
  @Override
  protected String getHelpId() {
    return "php.configure.remote.interpreter";
  }
}
