// Stand-in for the IDE platform's ColorUtil: color arithmetic.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
  private ColorUtil() {
  }

  /** The color with the given opacity (0..1). */
  public static Color withAlpha(Color c, double a) {
    int alpha = (int)Math.round(Math.max(0.0, Math.min(1.0, a)) * 255);
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
  }
}
