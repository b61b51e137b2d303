// Stand-in for the IDE platform's ApplicationOnlySdkScopeController: the scope of SDKs that can only be saved at the IDE level.
package com.intellij.remote.ui;

import org.jetbrains.annotations.NotNull;

public final class ApplicationOnlySdkScopeController implements SdkScopeController {
  public static final ApplicationOnlySdkScopeController INSTANCE = new ApplicationOnlySdkScopeController();

  private ApplicationOnlySdkScopeController() { }

  @Override
  public boolean isProjectLevelSupported() { return false; }

  @Override
  public boolean isProjectLevel() { return false; }

  @Override
  public void setProjectLevel(boolean projectLevel) {
    if (projectLevel) throw new UnsupportedOperationException("Only the IDE level is supported");
  }

  /** The scope never changes, so listeners are never told anything. */
  @Override
  public void addListener(@NotNull SdkScopeChangeListener listener) { }
}
