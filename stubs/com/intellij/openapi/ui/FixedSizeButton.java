// Stand-in for the IDE platform's FixedSizeButton: a small square button (for example a "..." button next to a field).
package com.intellij.openapi.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import java.awt.Dimension;

public class FixedSizeButton extends JButton {
  private final int mySize;
  private final JComponent myComponent;

  public FixedSizeButton() {
    this(-1, null);
  }

  public FixedSizeButton(int size) {
    this(size, null);
  }

  public FixedSizeButton(@Nullable JComponent component) {
    this(-1, component);
  }

  private FixedSizeButton(int size, @Nullable JComponent component) {
    mySize = size;
    myComponent = component;
    setText("...");
  }

  public @Nullable JComponent getAttachedComponent() { return myComponent; }

  @Override
  public Dimension getPreferredSize() {
    int size = mySize > 0 ? mySize : myComponent != null ? myComponent.getPreferredSize().height : super.getPreferredSize().height;
    return new Dimension(size, size);
  }
}
