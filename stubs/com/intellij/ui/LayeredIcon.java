// Stand-in for the IDE platform's LayeredIcon: icons drawn one over the other.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class LayeredIcon implements Icon {
  private final Icon[] myLayers;

  public LayeredIcon(int layerCount) {
    myLayers = new Icon[layerCount];
  }

  public LayeredIcon(Icon... layers) {
    myLayers = layers.clone();
  }

  public void setIcon(Icon icon, int layer) {
    myLayers[layer] = icon;
  }

  public Icon getIcon(int layer) {
    return myLayers[layer];
  }

  public int getIconCount() {
    return myLayers.length;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (Icon icon : myLayers) {
      if (icon != null) icon.paintIcon(c, g, x, y);
    }
  }

  @Override
  public int getIconWidth() {
    int width = 0;
    for (Icon icon : myLayers) if (icon != null) width = Math.max(width, icon.getIconWidth());
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (Icon icon : myLayers) if (icon != null) height = Math.max(height, icon.getIconHeight());
    return height;
  }
}
