// Stand-in for the IDE platform's IconUtil: scaled icons.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public final class IconUtil {
  private IconUtil() { }

  /** The icon drawn at the scale. */
  public static @NotNull Icon scale(@NotNull Icon icon, @Nullable Component ancestor, float scale) {
    if (scale == 1f) return icon;
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
          g2.translate(x, y);
          g2.scale(scale, scale);
          icon.paintIcon(c, g2, 0, 0);
        }
        finally {
          g2.dispose();
        }
      }

      @Override public int getIconWidth() { return Math.round(icon.getIconWidth() * scale); }

      @Override public int getIconHeight() { return Math.round(icon.getIconHeight() * scale); }
    };
  }

  public static @NotNull Icon getAddIcon() { return com.intellij.icons.AllIcons.General.Add; }

  public static @NotNull Icon getRemoveIcon() { return com.intellij.icons.AllIcons.General.Remove; }
}
