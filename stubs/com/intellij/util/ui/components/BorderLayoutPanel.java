// Stand-in for the IDE platform's BorderLayoutPanel.
package com.intellij.util.ui.components;

import javax.swing.*;
import javax.swing.border.Border;
import java.awt.*;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel() { this(0, 0); }

  public BorderLayoutPanel(int hgap, int vgap) { super(new BorderLayout(hgap, vgap)); }

  public BorderLayoutPanel addToCenter(Component component) { add(component, BorderLayout.CENTER); return this; }
  public BorderLayoutPanel addToTop(Component component) { add(component, BorderLayout.NORTH); return this; }
  public BorderLayoutPanel addToBottom(Component component) { add(component, BorderLayout.SOUTH); return this; }
  public BorderLayoutPanel addToLeft(Component component) { add(component, BorderLayout.WEST); return this; }
  public BorderLayoutPanel addToRight(Component component) { add(component, BorderLayout.EAST); return this; }

  public BorderLayoutPanel withBorder(Border border) { setBorder(border); return this; }

  public BorderLayoutPanel withBackground(java.awt.Color background) { setBackground(background); return this; }

  public BorderLayoutPanel withMinimumWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    return this;
  }

  public BorderLayoutPanel withPreferredWidth(int width) {
    setPreferredSize(new Dimension(width, getPreferredSize().height));
    return this;
  }

  public BorderLayoutPanel andTransparent() { setOpaque(false); return this; }
}
