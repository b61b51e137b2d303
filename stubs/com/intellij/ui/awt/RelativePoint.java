// Stand-in for the IDE platform's RelativePoint: a point given relative to a component.
package com.intellij.ui.awt;

import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class RelativePoint {
  private final Component myComponent;
  private final Point myPoint;

  public RelativePoint(@NotNull MouseEvent event) {
    this(event.getComponent(), event.getPoint());
  }

  public RelativePoint(@NotNull Component component, @NotNull Point point) {
    myComponent = component;
    myPoint = point;
  }

  public @NotNull Component getComponent() {
    return myComponent;
  }

  public @NotNull Point getPoint() {
    return new Point(myPoint);
  }

  public @NotNull Point getScreenPoint() {
    Point point = new Point(myPoint);
    if (myComponent.isShowing()) SwingUtilities.convertPointToScreen(point, myComponent);
    return point;
  }
}
