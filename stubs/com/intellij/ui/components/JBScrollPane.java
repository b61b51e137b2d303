// Stand-in for the IDE platform's JBScrollPane.
package com.intellij.ui.components;

import javax.swing.*;
import java.awt.*;

public class JBScrollPane extends JScrollPane {
  public JBScrollPane() { super(); }

  public JBScrollPane(Component view) { super(view); }

  public JBScrollPane(Component view, int vsbPolicy, int hsbPolicy) { super(view, vsbPolicy, hsbPolicy); }
}
