// Stand-in for the IDE platform's JBCheckBox.
package com.intellij.ui.components;

import javax.swing.*;

public class JBCheckBox extends JCheckBox {
  public JBCheckBox() { super(); }

  public JBCheckBox(String text) { super(text); }

  public JBCheckBox(String text, boolean selected) { super(text, selected); }
}
