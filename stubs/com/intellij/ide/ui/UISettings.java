// Stand-in for the IDE platform's UISettings: the application's appearance switches, with change listeners.
package com.intellij.ide.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UISettings {
  private static final UISettings INSTANCE = new UISettings();

  /** Told after the settings changed. */
  public interface Listener {
    void uiSettingsChanged(UISettings settings);
  }

  private final List<Listener> myListeners = new CopyOnWriteArrayList<>();
  private volatile boolean myShowNavigationBar = true;
  private volatile boolean myShowMainToolbar = true;

  public static UISettings getInstance() { return INSTANCE; }

  public boolean getShowNavigationBar() { return myShowNavigationBar; }

  public void setShowNavigationBar(boolean value) { myShowNavigationBar = value; }

  public boolean getShowMainToolbar() { return myShowMainToolbar; }

  public void setShowMainToolbar(boolean value) { myShowMainToolbar = value; }

  public void addListener(Listener listener) { myListeners.add(listener); }

  public void fireUISettingsChanged() {
    for (Listener listener : myListeners) listener.uiSettingsChanged(this);
  }
}
