// Stand-in for the IDE platform's ScrollPaneFactory: scroll panes around components.
package com.intellij.ui;

import com.intellij.ui.components.JBScrollPane;

import java.awt.Component;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public final class ScrollPaneFactory {
  private ScrollPaneFactory() {
  }

  public static JScrollPane createScrollPane() {
    return new JBScrollPane();
  }

  public static JScrollPane createScrollPane(Component view) {
    return new JBScrollPane(view);
  }

  public static JScrollPane createScrollPane(Component view, boolean withoutBorder) {
    JScrollPane pane = new JBScrollPane(view);
    if (withoutBorder) pane.setBorder(BorderFactory.createEmptyBorder());
    return pane;
  }

  public static JScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
    JScrollPane pane = new JBScrollPane(view);
    pane.setVerticalScrollBarPolicy(vsbPolicy);
    pane.setHorizontalScrollBarPolicy(hsbPolicy);
    return pane;
  }
}
