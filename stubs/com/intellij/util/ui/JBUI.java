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

  public static final class Panels {
    private Panels() { }

    public static com.intellij.util.ui.components.BorderLayoutPanel simplePanel() { return new com.intellij.util.ui.components.BorderLayoutPanel(); }

    public static com.intellij.util.ui.components.BorderLayoutPanel simplePanel(java.awt.Component comp) { return simplePanel().addToCenter(comp); }
  }

  public static final class Borders {
    /** The borders drawn one inside the other, the first outermost. */
    public static Border compound(Border... borders) {
      Border result = null;
      for (Border border : borders) result = result == null ? border : javax.swing.BorderFactory.createCompoundBorder(result, border);
      return result == null ? empty() : result;
    }

    private Borders() { }

    public static Border empty(int top, int left, int bottom, int right) { return new EmptyBorder(insets(top, left, bottom, right)); }

    public static Border empty(int topAndBottom, int leftAndRight) { return empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight); }

    public static Border empty(int offset) { return empty(offset, offset, offset, offset); }

    public static Border empty() { return empty(0); }

    public static Border emptyTop(int offset) { return empty(offset, 0, 0, 0); }

    /** The border with the empty parts of both added together (the other border is dropped unless both are empty borders). */
    public static Border merge(Border source, Border extra, boolean mergeInsets) {
      if (source == null) return extra;
      if (extra == null) return source;
      if (mergeInsets && source instanceof EmptyBorder a && extra instanceof EmptyBorder b) {
        Insets x = a.getBorderInsets();
        Insets y = b.getBorderInsets();
        return new EmptyBorder(x.top + y.top, x.left + y.left, x.bottom + y.bottom, x.right + y.right);
      }
      return javax.swing.BorderFactory.createCompoundBorder(source, extra);
    }

    public static Border emptyLeft(int offset) { return empty(0, offset, 0, 0); }

    public static Border emptyBottom(int offset) { return empty(0, 0, offset, 0); }

    public static Border emptyRight(int offset) { return empty(0, 0, 0, offset); }

    public static Border customLineTop(java.awt.Color color) { return customLine(color, 1, 0, 0, 0); }

    public static Border customLineBottom(java.awt.Color color) { return customLine(color, 0, 0, 1, 0); }

    /**
     * Widths here are in raw pixels, unlike the platform's customLine, which scales them as
     * JBUI.insets does.
     */
    public static Border customLine(java.awt.Color color, int top, int left, int bottom, int right) {
      return javax.swing.BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }
  }

  public static final class CurrentTheme {
    public static final class ContextHelp {
      public static final java.awt.Color FOREGROUND = new com.intellij.ui.JBColor(0x787878, 0x8C8C8C);
    }

    public static final class CustomFrameDecorations {
      public static java.awt.Color titlePaneInactiveInfoForeground() {
        java.awt.Color color = javax.swing.UIManager.getColor("Label.disabledForeground");
        return color != null ? color : java.awt.Color.GRAY;
      }
    }
  }

  public static Insets insets(int all) { return insets(all, all, all, all); }

  public static Insets insets(int topBottom, int leftRight) { return insets(topBottom, leftRight, topBottom, leftRight); }

  public static Insets insetsLeft(int left) { return insets(0, left, 0, 0); }

  public static Insets insetsBottom(int bottom) { return insets(0, 0, bottom, 0); }

  public static Insets insetsTop(int top) { return insets(top, 0, 0, 0); }

  public static Insets insetsRight(int right) { return insets(0, 0, 0, right); }

  public static Dimension emptySize() { return new Dimension(0, 0); }
}
