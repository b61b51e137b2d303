// Stand-in for the IDE platform's UiNotifyConnector: runs code when a component is first shown.
package com.intellij.util.ui.update;

import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

public final class UiNotifyConnector {
  private UiNotifyConnector() { }

  public static void doWhenFirstShown(@NotNull JComponent component, @NotNull Runnable runnable) {
    if (component.isShowing()) {
      runnable.run();
      return;
    }
    component.addHierarchyListener(new HierarchyListener() {
      @Override
      public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && component.isShowing()) {
          component.removeHierarchyListener(this);
          runnable.run();
        }
      }
    });
  }
}
