// Stand-in for the IDE platform's ToolbarUtil: transparent title bars exist on macOS only; elsewhere the window keeps its title bar.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.awt.*;
import java.util.function.Consumer;

public final class ToolbarUtil {
  private ToolbarUtil() { }

  /**
   * Does nothing in this stub, even on macOS, where the platform makes the title bar transparent.
   */
  public static void setTransparentTitleBar(@NotNull Window window, @NotNull JRootPane rootPane, @NotNull Consumer<? super Runnable> onDispose) {
  }
}
