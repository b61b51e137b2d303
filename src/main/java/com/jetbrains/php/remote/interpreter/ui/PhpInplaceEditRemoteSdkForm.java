/*
 * Inline variant of the PHP remote SDK form for editing an interpreter in place. The interpreter
 * path, helpers path and custom ini path come from a PhpRemoteInterpreterComponent rather than
 * from the form's own fields. The form hides the path and temp-files fields, titles its border
 * with the connection type name, and offers itself as its only component.
 */
package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.openapi.project.Project;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class PhpInplaceEditRemoteSdkForm extends PhpCreateRemoteSdkForm implements PhpInplaceInterpreterForm {
  @NotNull private final PhpRemoteInterpreterComponent myInterpreterComponent;

  /**
   * SDK for this form should be obtained by resolving interpreter path via the provided interpreter component
   *
   * @param interpreterComponent to get current selected interpreter path.
   */
  public PhpInplaceEditRemoteSdkForm(@NotNull Project project,
                                     @NotNull PhpRemoteInterpreterComponent interpreterComponent) {
    super(project, interpreterComponent, new PhpSdkScopeController(interpreterComponent));
    myInterpreterComponent = interpreterComponent;
  }

  @Override
  protected PhpRemoteSdkAdditionalData createSdkDataInner() {
    // Base data is built first, then all three paths are overwritten with the component's current
    // values, so those values win over anything the form holds.
    PhpRemoteSdkAdditionalData data = super.createSdkDataInner();
    data.setInterpreterPath(myInterpreterComponent.getInterpreterPath());
    data.setHelpersPath(myInterpreterComponent.getHelpersPath());
    data.setCustomIniPath(myInterpreterComponent.getCustomIniPath());
    return data;
  }

  @Override
  public void init(@NotNull PhpRemoteSdkAdditionalData data) {
    // Hidden before super.init, while the temp files path is hidden only after it.
    setInterpreterPathVisible(false);
    super.init(data);
    String sdkType = data.getRemoteConnectionType().getName();
    // The border title is the name of the data's remote connection type, read after super.init has
    // loaded the data.
    setBorder(IdeBorderFactory.createTitledBorder(sdkType));
    setTempFilesPathVisible(false);
  }

  @Override
  public List<JComponent> getAllComponents() {
    return ContainerUtil.newArrayList(this);
  }

  @Override
  public void disposeUI() { }
}
