// Stand-in for the IDE platform's DoubleClickListener: reports double clicks on a component.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseEvent;

public abstract class DoubleClickListener extends ClickListener {
  @Override
  public final boolean onClick(@NotNull MouseEvent event, int clickCount) {
    return clickCount == 2 && event.getButton() == MouseEvent.BUTTON1 && onDoubleClick(event);
  }

  protected abstract boolean onDoubleClick(@NotNull MouseEvent event);
}
