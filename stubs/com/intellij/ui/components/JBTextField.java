// Stand-in for the IDE platform's JBTextField.
package com.intellij.ui.components;

import javax.swing.*;

public class JBTextField extends JTextField {
  private final com.intellij.util.ui.StatusText myEmptyText = new com.intellij.util.ui.StatusText(this);

  public JBTextField() { super(); }

  /** The hint shown while the field is empty. */
  public com.intellij.util.ui.StatusText getEmptyText() { return myEmptyText; }

  public JBTextField(String text) { super(text); }

  public JBTextField(int columns) { super(columns); }
}
