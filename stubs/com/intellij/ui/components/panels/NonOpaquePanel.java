// Stand-in for the IDE platform's NonOpaquePanel: a panel that lets its parent's background show through.
package com.intellij.ui.components.panels;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.LayoutManager;

public class NonOpaquePanel extends JPanel {
  public NonOpaquePanel() {
    this(new BorderLayout());
  }

  public NonOpaquePanel(LayoutManager layout) {
    super(layout);
    setOpaque(false);
  }
}
