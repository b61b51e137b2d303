// Stand-in for the IDE platform's IdeFocusTraversalPolicy: the component to focus first inside a container.
package com.intellij.openapi.wm.ex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public final class IdeFocusTraversalPolicy {
  private IdeFocusTraversalPolicy() { }

  /** The first focusable, showing component in the container, depth first, or null. */
  public static @Nullable JComponent getPreferredFocusedComponent(@NotNull JComponent component) {
    for (Component child : component.getComponents()) {
      if (child instanceof JComponent jc) {
        if (jc.isFocusable() && jc.isEnabled() && !(jc instanceof JPanel)) return jc;
        JComponent inner = getPreferredFocusedComponent(jc);
        if (inner != null) return inner;
      }
    }
    return null;
  }
}
