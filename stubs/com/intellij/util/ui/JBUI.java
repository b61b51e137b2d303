// Stand-in for the IDE platform's JBUI: sizes scaled by the idea.ui.scale property (default 1).
package com.intellij.util.ui;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import java.awt.*;

public final class JBUI {
  private JBUI() { }

  public static float scale(float value) { return value * Float.parseFloat(System.getProperty("idea.ui.scale", "1")); }

  public static int scale(int value) { return Math.round(scale((float)value)); }

  public static Dimension size(int width, int height) { return new Dimension(scale(width), scale(height)); }

  public static Insets insets(int top, int left, int bottom, int right) { return new Insets(scale(top), scale(left), scale(bottom), scale(right)); }

  public static Insets emptyInsets() { return new Insets(0, 0, 0, 0); }

  public static final class Borders {
    private Borders() { }

    public static Border empty(int top, int left, int bottom, int right) { return new EmptyBorder(insets(top, left, bottom, right)); }

    public static Border empty(int offset) { return empty(offset, offset, offset, offset); }

    public static Border empty() { return empty(0); }

    public static Border customLineTop(java.awt.Color color) { return customLine(color, 1, 0, 0, 0); }

    public static Border customLineBottom(java.awt.Color color) { return customLine(color, 0, 0, 1, 0); }

    public static Border customLine(java.awt.Color color, int top, int left, int bottom, int right) {
      return javax.swing.BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }
  }

  public static final class CurrentTheme {
    public static final class CustomFrameDecorations {
      public static java.awt.Color titlePaneInactiveInfoForeground() {
        java.awt.Color color = javax.swing.UIManager.getColor("Label.disabledForeground");
        return color != null ? color : java.awt.Color.GRAY;
      }
    }
  }
}
