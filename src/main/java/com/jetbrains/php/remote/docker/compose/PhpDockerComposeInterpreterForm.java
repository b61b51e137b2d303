/*
 * Builds the PHP interpreter form for Docker Compose. It pairs the generic remote SDK form with a
 * panel that picks how the container is started. The constructor seeds that panel from the
 * existing type data. createSdkData writes the chosen start command back as fresh Docker Compose
 * type data, so editing and saving round-trips the setting. All other calls are passed to the
 * inner form.
 */
package com.jetbrains.php.remote.docker.compose;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkTypeData;
import com.jetbrains.php.remote.interpreter.ui.PhpInplaceEditRemoteSdkForm;
import com.jetbrains.php.remote.interpreter.ui.PhpInplaceInterpreterForm;
import com.jetbrains.php.remote.interpreter.ui.PhpRemoteInterpreterComponent;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class PhpDockerComposeInterpreterForm implements PhpInplaceInterpreterForm {
  private final PhpDockerComposeLifecycle myLifecycle;
  private final PhpInplaceEditRemoteSdkForm myInterpreterForm;

  public PhpDockerComposeInterpreterForm(@NotNull Project project,
                                         @NotNull PhpRemoteSdkAdditionalData data,
                                         @NotNull PhpRemoteInterpreterComponent interpreterComponent) {
    myInterpreterForm = new PhpInplaceEditRemoteSdkForm(project, interpreterComponent);
    PhpRemoteSdkTypeData typeData = data.getTypeData();
    // Type data from any other interpreter kind carries no start command, so a new or converted
    // interpreter defaults to RUN.
    PhpDockerComposeStartCommand startCommand = typeData instanceof PhpDockerComposeTypeData
                                                ? ((PhpDockerComposeTypeData)typeData).getCommand()
                                                : PhpDockerComposeStartCommand.RUN;
    myLifecycle = new PhpDockerComposeLifecycle(startCommand);
  }

  @Override
  public void init(PhpRemoteSdkAdditionalData data) {
    myInterpreterForm.init(data);
    // The border is set here rather than in the constructor. That way it is applied on each init
    // together with the inner form's data.
    myLifecycle.getMainPanel().setBorder(
      IdeBorderFactory.createTitledBorder(PhpBundle.message("docker.compose.border.title.lifecycle")));
  }

  @Override
  public List<JComponent> getAllComponents() {
    // Order matters for layout: the interpreter settings come first and the lifecycle panel goes
    // below them.
    return ContainerUtil.newArrayList(myInterpreterForm, myLifecycle.getMainPanel());
  }

  @Override
  public PhpRemoteSdkAdditionalData createSdkData() throws RemoteSdkException {
    PhpRemoteSdkAdditionalData data = myInterpreterForm.createSdkData();
    // This replaces whatever type data the inner form produced, so the lifecycle choice always
    // wins.
    data.setTypeData(new PhpDockerComposeTypeData(myLifecycle.getStartCommand()));
    return data;
  }

  @Override
  public ValidationInfo validateRemoteInterpreter() {
    // Validation, connection-type checks, enabling and disposal involve only the inner form. The
    // lifecycle radio buttons are not touched by these calls.
    return myInterpreterForm.validateRemoteInterpreter();
  }

  @Override
  public boolean isConnectionTypeSupported(CredentialsType type) {
    return myInterpreterForm.isConnectionTypeSupported(type);
  }

  @Override
  public void setEnabled(boolean enabled) {
    myInterpreterForm.setEnabled(enabled);
  }

  @Override
  public void disposeUI() {
    myInterpreterForm.disposeUI();
  }
}
