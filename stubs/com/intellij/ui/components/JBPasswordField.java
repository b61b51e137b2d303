// Stand-in for the IDE platform's JBPasswordField.
package com.intellij.ui.components;

import javax.swing.*;

public class JBPasswordField extends JPasswordField {
  public JBPasswordField() { super(); }

  /**
   * Ignored in this stub; the platform shows a hint that a password is stored.
   */
  public void setPasswordIsStored(boolean stored) { }
}
