// Stand-in for the IDE platform's ToolbarSettings: whether the new main toolbar is shown.
package com.intellij.ide.ui;

public final class ToolbarSettings {
  private static final ToolbarSettings INSTANCE = new ToolbarSettings();

  private volatile boolean myVisible = true;

  public static ToolbarSettings getInstance() { return INSTANCE; }

  public boolean isVisible() { return myVisible; }

  public void setVisible(boolean visible) { myVisible = visible; }
}
