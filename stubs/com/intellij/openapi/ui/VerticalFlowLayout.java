// Stand-in for the IDE platform's VerticalFlowLayout: lays components out top to bottom.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
  public static final int TOP = 0;
  public static final int MIDDLE = 1;
  public static final int BOTTOM = 2;

  private final int myAlignment;
  private final int myHGap;
  private final int myVGap;
  private final boolean myHFill;
  private final boolean myVFill;

  public VerticalFlowLayout() {
    this(TOP, 5, 5, true, false);
  }

  public VerticalFlowLayout(int alignment) {
    this(alignment, 5, 5, true, false);
  }

  public VerticalFlowLayout(boolean fillHorizontally, boolean fillVertically) {
    this(TOP, 5, 5, fillHorizontally, fillVertically);
  }

  public VerticalFlowLayout(int hGap, int vGap) {
    this(TOP, hGap, vGap, true, false);
  }

  public VerticalFlowLayout(int alignment, int hGap, int vGap, boolean fillHorizontally, boolean fillVertically) {
    myAlignment = alignment;
    myHGap = hGap;
    myVGap = vGap;
    myHFill = fillHorizontally;
    myVFill = fillVertically;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, true);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, false);
  }

  private Dimension size(Container parent, boolean preferred) {
    int width = 0;
    int height = 0;
    int visible = 0;
    for (Component component : parent.getComponents()) {
      if (!component.isVisible()) continue;
      Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
      width = Math.max(width, d.width);
      height += d.height;
      visible++;
    }
    if (visible > 0) height += (visible - 1) * myVGap;
    Insets insets = parent.getInsets();
    return new Dimension(width + insets.left + insets.right + 2 * myHGap, height + insets.top + insets.bottom + 2 * myVGap);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int width = parent.getWidth() - insets.left - insets.right - 2 * myHGap;
    int height = parent.getHeight() - insets.top - insets.bottom - 2 * myVGap;
    Component[] components = parent.getComponents();
    int total = 0;
    int visible = 0;
    Component last = null;
    for (Component component : components) {
      if (!component.isVisible()) continue;
      total += component.getPreferredSize().height;
      visible++;
      last = component;
    }
    if (visible > 0) total += (visible - 1) * myVGap;
    int y = insets.top + myVGap;
    if (!myVFill) {
      if (myAlignment == MIDDLE) y += Math.max(0, (height - total) / 2);
      else if (myAlignment == BOTTOM) y += Math.max(0, height - total);
    }
    for (Component component : components) {
      if (!component.isVisible()) continue;
      Dimension d = component.getPreferredSize();
      int w = myHFill ? width : Math.min(width, d.width);
      int h = d.height;
      if (myVFill && component == last) h = Math.max(h, insets.top + myVGap + height - y);
      component.setBounds(insets.left + myHGap, y, w, h);
      y += h + myVGap;
    }
  }
}
