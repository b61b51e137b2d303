// Stand-in for the IDE platform's JBInsets: insets scaled for the screen.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Insets;

public class JBInsets extends Insets {
  public JBInsets(int top, int left, int bottom, int right) {
    super(JBUI.scale(top), JBUI.scale(left), JBUI.scale(bottom), JBUI.scale(right));
  }

  public static @NotNull JBInsets emptyInsets() { return new JBInsets(0, 0, 0, 0); }

  public static @NotNull JBInsets create(int top, int left) { return new JBInsets(top, left, top, left); }

  public static @NotNull JBInsets create(@NotNull Insets insets) { return new JBInsets(insets.top, insets.left, insets.bottom, insets.right); }
}
