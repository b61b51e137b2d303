package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of one interpreter in the interpreters list: a local or a remote interpreter editor, made on first use.
 */
public class PhpInterpreterConfigurable implements UnnamedConfigurable {
  private final @NotNull Project myProject;
  private final @NotNull PhpInterpreter myInterpreter;
  /**
   * Null until first needed, and null again after disposeUIResources.
   */
  private PhpInterpreterComponent myComponent;

  public PhpInterpreterConfigurable(@NotNull Project project, @NotNull PhpInterpreter interpreter) {
    myProject = project;
    myInterpreter = interpreter;
  }

  public @NotNull PhpInterpreter getEditableObject() {
    return myInterpreter;
  }

  public @Nullable String getInterpreterName() {
    return myInterpreter.getName();
  }

  /**
   * What the interpreter last reported about itself in this editor, or null.
   */
  public @Nullable PhpInfo getLastLoadedPhpInfo() {
    // Null while no editor has been created.
    return myComponent == null ? null : myComponent.getLastLoadedPhpInfo();
  }

  private @NotNull PhpInterpreterComponent getComponent() {
    if (myComponent == null) {
      PhpSdkAdditionalData data = myInterpreter.getPhpSdkAdditionalData();
      // Remote interpreters get their editor from the remote manager. All others get the local
      // editor.
      PhpRemoteInterpreterManager remoteManager = myInterpreter.isRemote() ? PhpRemoteInterpreterManager.getInstance() : null;
      myComponent = remoteManager != null
                    ? remoteManager.createRemoteInterpreterEditor(myProject, myInterpreter.getName(), data)
                    : new PhpLocalInterpreterComponent(myProject, data, myInterpreter.getName());
    }
    return myComponent;
  }

  @Override
  public @Nullable JComponent createComponent() {
    PhpInterpreterComponent component = getComponent();
    // Resets on every call so the panel always shows the stored values.
    component.reset(myInterpreter.getName(), myInterpreter.getPhpSdkAdditionalData(), myInterpreter);
    return component.getMainPanel();
  }

  @Override
  public boolean isModified() {
    // An editor that was never created has no changes.
    return myComponent != null && myComponent.isModified(myInterpreter.getName(), myInterpreter.getPhpSdkAdditionalData(), myInterpreter);
  }

  @Override
  public void apply() throws ConfigurationException {
    // Nothing to write when no editor was ever created.
    if (myComponent == null) return;
    try {
      myComponent.apply(myInterpreter);
    }
    catch (RemoteSdkException e) {
      // Only the message of the remote error is passed on.
      throw new ConfigurationException(e.getMessage());
    }
  }

  @Override
  public void reset() {
    if (myComponent != null) {
      myComponent.reset(myInterpreter.getName(), myInterpreter.getPhpSdkAdditionalData(), myInterpreter);
    }
  }

  @Override
  public void disposeUIResources() {
    if (myComponent != null) {
      myComponent.disposeUIResources();
      // Cleared so the next createComponent builds a fresh editor.
      myComponent = null;
    }
  }
}
