/*
 * Adapts a PhpRemoteInterpreterComponent to SdkScopeController. The project-level flag is read
 * from and written to that component, and every event the component raises is forwarded to the
 * listeners registered here. Project level is always reported as supported.
 */
package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.remote.ui.SdkScopeController;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpSdkScopeController implements SdkScopeController {
  @NotNull
  private final List<SdkScopeChangeListener> myListeners;
  @NotNull
  private final PhpRemoteInterpreterComponent myInterpreterComponent;

  public PhpSdkScopeController(@NotNull PhpRemoteInterpreterComponent interpreterComponent) {
    myListeners = new ArrayList<>();
    myInterpreterComponent = interpreterComponent;
    myInterpreterComponent.addListener(e -> fireSdkScopeChanged());
  }

  @Override
  public boolean isProjectLevelSupported() {
    return true;
  }

  @Override
  public boolean isProjectLevel() {
    return myInterpreterComponent.getIsProjectLevel();
  }

  @Override
  public void setProjectLevel(boolean value) {
    myInterpreterComponent.setIsProjectLevel(value);
  }

  @Override
  public void addListener(@NotNull SdkScopeChangeListener listener) {
    myListeners.add(listener);
  }

  /**
   * Listeners are called in registration order and receive no event details.
   */
  private void fireSdkScopeChanged() {
    myListeners.forEach(listener -> listener.onSdkScopeChanged());
  }
}
