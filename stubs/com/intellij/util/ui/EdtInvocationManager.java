// Stand-in for the IDE platform's EdtInvocationManager: whether this is the Swing event thread.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;

public class EdtInvocationManager {
  private static final EdtInvocationManager ourInstance = new EdtInvocationManager();

  public static EdtInvocationManager getInstance() { return ourInstance; }

  public boolean isEventDispatchThread() { return SwingUtilities.isEventDispatchThread(); }
}
