// Stand-in for the IDE platform's SdkScopeController: whether a remote SDK belongs to the project or the application.
package com.intellij.remote.ui;

import org.jetbrains.annotations.NotNull;

public interface SdkScopeController {
  boolean isProjectLevelSupported();

  boolean isProjectLevel();

  void setProjectLevel(boolean projectLevel);

  void addListener(@NotNull SdkScopeChangeListener listener);

  interface SdkScopeChangeListener {
    void onSdkScopeChanged();
  }
}
