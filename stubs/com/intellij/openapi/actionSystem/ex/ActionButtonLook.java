// Stand-in for the IDE platform's ActionButtonLook: how an action button paints its background and border.
package com.intellij.openapi.actionSystem.ex;

import javax.swing.JComponent;
import java.awt.Color;

public class ActionButtonLook {
  /** The background of a button in the state (0 normal, 1 hovered, -1 pressed). */
  public Color getStateBackground(JComponent component, int state) {
    return state == 0 ? component.getBackground() : component.getBackground().darker();
  }
}
