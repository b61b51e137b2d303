// Stand-in for the IDE platform's StatusText: the hint a component shows while it is empty.
package com.intellij.util.ui;

import javax.swing.*;

public class StatusText {
  private final JComponent myOwner;
  private String myText = "";

  public StatusText(JComponent owner) { myOwner = owner; }

  public String getText() { return myText; }

  public StatusText setText(String text) {
    myText = text;
    // Shown as a tooltip here, not painted as in the platform.
    myOwner.setToolTipText(text);
    myOwner.repaint();
    return this;
  }
}
