// Stand-in for the IDE platform's HorizontalLayout: components left to right with a gap, each at its preferred size.
package com.intellij.ui.components.panels;

import java.awt.FlowLayout;

public class HorizontalLayout extends FlowLayout {
  public HorizontalLayout(int gap) {
    // FlowLayout wraps components onto further lines when the row is too narrow, unlike the
    // platform's HorizontalLayout, which keeps one row.
    super(FlowLayout.LEFT, gap, 0);
  }
}
