// Stand-in for the IDE platform's JBTextArea.
package com.intellij.ui.components;

import javax.swing.*;

public class JBTextArea extends JTextArea {
  public JBTextArea() { super(); }

  public JBTextArea(String text) { super(text); }
}
