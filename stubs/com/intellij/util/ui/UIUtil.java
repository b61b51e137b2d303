// Stand-in for the IDE platform's UIUtil colors.
package com.intellij.util.ui;

import javax.swing.*;
import java.awt.*;

public final class UIUtil {
  public static boolean isRetina() {
    if (java.awt.GraphicsEnvironment.isHeadless()) return false;
    return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX() >= 2.0;
  }

  private UIUtil() { }

  public static Color getErrorForeground() { return new Color(0xC7222D); }

  public static Color getLabelSuccessForeground() { return new Color(0x368746); }

  public static Color getInactiveTextColor() {
    Color color = UIManager.getColor("Label.disabledForeground");
    return color != null ? color : Color.GRAY;
  }

  public static Color getLabelForeground() {
    Color color = UIManager.getColor("Label.foreground");
    return color != null ? color : Color.BLACK;
  }

  public static javax.swing.Icon getBalloonErrorIcon() { return com.intellij.icons.AllIcons.General.Error; }

  public static javax.swing.Icon getBalloonWarningIcon() { return com.intellij.openapi.util.IconLoader.getIcon("/general/balloonWarning.svg", UIUtil.class); }

  /** Runs the code on the event thread and waits for it (at once when already there). */
  public static void invokeAndWaitIfNeeded(@org.jetbrains.annotations.NotNull Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      javax.swing.SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
  }

  public static void invokeLaterIfNeeded(@org.jetbrains.annotations.NotNull Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run();
    else javax.swing.SwingUtilities.invokeLater(runnable);
  }
}
