// Stand-in for the IDE platform's ClickListener: reports clicks on a component with their click count.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class ClickListener {
  private MouseAdapter myAdapter;

  public abstract boolean onClick(@NotNull MouseEvent event, int clickCount);

  public void installOn(@NotNull Component c) {
    installOn(c, false);
  }

  public void installOn(@NotNull Component c, boolean allowDragWhileClicking) {
    myAdapter = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (onClick(e, e.getClickCount())) e.consume();
      }
    };
    c.addMouseListener(myAdapter);
  }

  public void uninstall(Component c) {
    if (myAdapter != null) c.removeMouseListener(myAdapter);
  }
}
