// Stand-in for the IDE platform's AnimatedIcon: a progress icon (drawn still here).
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class AnimatedIcon implements Icon {
  @Override public void paintIcon(Component c, Graphics g, int x, int y) {
    g.drawOval(x + 2, y + 2, 12, 12);
  }

  @Override public int getIconWidth() { return 16; }

  @Override public int getIconHeight() { return 16; }

  /** The usual small spinner. */
  public static class Default extends AnimatedIcon { }
}
