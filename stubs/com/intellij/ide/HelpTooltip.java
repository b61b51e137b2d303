// Stand-in for the IDE platform's HelpTooltip: rich tool tips of components.
package com.intellij.ide;

import javax.swing.JComponent;

public class HelpTooltip {
  /** Removes the tool tip of the component. */
  public static void dispose(JComponent component) {
    if (component != null) component.setToolTipText(null);
  }
}
