// Stand-in for the IDE platform's IdeBorderFactory: titled and empty borders for panels.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class IdeBorderFactory {
  private IdeBorderFactory() {
  }

  public static TitledBorder createTitledBorder(String title) {
    return BorderFactory.createTitledBorder(title);
  }

  /**
   * hasIndent is ignored; a plain Swing titled border is drawn, not the platform's own title
   * style.
   */
  public static TitledBorder createTitledBorder(String title, boolean hasIndent) {
    return BorderFactory.createTitledBorder(title);
  }

  /**
   * Indent and insets are ignored.
   */
  public static TitledBorder createTitledBorder(String title, boolean hasIndent, java.awt.Insets insets) {
    return BorderFactory.createTitledBorder(title);
  }

  public static Border createEmptyBorder() {
    return BorderFactory.createEmptyBorder();
  }

  public static Border createEmptyBorder(int thickness) {
    return BorderFactory.createEmptyBorder(thickness, thickness, thickness, thickness);
  }

  public static Border createEmptyBorder(int top, int left, int bottom, int right) {
    return BorderFactory.createEmptyBorder(top, left, bottom, right);
  }

  public static Border createEmptyBorder(java.awt.Insets insets) {
    return BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
  }

  public static Border createBorder() {
    return BorderFactory.createEtchedBorder();
  }

  public static final class PlainSmallWithIndent {
    private PlainSmallWithIndent() {
    }

    public static TitledBorder createTitledBorder(Border border, String title, int justification, int position, java.awt.Font font,
                                                  java.awt.Color color) {
      return BorderFactory.createTitledBorder(border, title, justification, position, font, color);
    }

    public static TitledBorder createTitledBorder(String title) {
      return BorderFactory.createTitledBorder(title);
    }
  }

  public static final class PlainSmallWithoutIndent {
    private PlainSmallWithoutIndent() {
    }

    public static TitledBorder createTitledBorder(Border border, String title, int justification, int position, java.awt.Font font,
                                                  java.awt.Color color) {
      return BorderFactory.createTitledBorder(border, title, justification, position, font, color);
    }
  }

  public static final class PlainSmallWithIndentWithoutInsets {
    private PlainSmallWithIndentWithoutInsets() {
    }

    public static TitledBorder createTitledBorder(Border border, String title, int justification, int position, java.awt.Font font,
                                                  java.awt.Color color) {
      return BorderFactory.createTitledBorder(border, title, justification, position, font, color);
    }
  }
}
