// Stand-in for the IDE platform's JBTabbedPane: a tabbed pane.
package com.intellij.ui.components;

import javax.swing.JTabbedPane;

public class JBTabbedPane extends JTabbedPane {
  public JBTabbedPane() { }

  public JBTabbedPane(int tabPlacement) { super(tabPlacement); }

  public JBTabbedPane(int tabPlacement, int tabLayoutPolicy) { super(tabPlacement, tabLayoutPolicy); }
}
