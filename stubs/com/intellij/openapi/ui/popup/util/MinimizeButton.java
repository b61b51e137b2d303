// Stand-in for the IDE platform's MinimizeButton: the button that hides a popup, with its tooltip.
package com.intellij.openapi.ui.popup.util;

import javax.swing.JButton;

public class MinimizeButton extends JButton {
  public MinimizeButton(String tooltip) {
    setToolTipText(tooltip);
  }
}
