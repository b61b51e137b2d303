// Stand-in for the IDE platform's PopupHandler: opens a context menu on a component on right click.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupHandler extends MouseAdapter {
  public abstract void invokePopup(Component comp, int x, int y);

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  public static @NotNull PopupHandler installPopupMenu(@NotNull JComponent component, @NotNull String groupId, @NotNull String place) {
    AnAction action = ActionManager.getInstance().getAction(groupId);
    return installPopupMenu(component, action instanceof ActionGroup ? (ActionGroup)action : new DefaultActionGroup(), place);
  }

  public static @NotNull PopupHandler installPopupMenu(@NotNull JComponent component, @NotNull ActionGroup group, @NotNull String place) {
    PopupHandler handler = new PopupHandler() {
      @Override
      public void invokePopup(Component comp, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        {
          for (AnAction action : group.getChildren(null)) {
            // Items show only the action's text and do nothing when chosen; the platform's menu
            // runs the actions.
            menu.add(String.valueOf(action.getTemplatePresentation().getText()));
          }
        }
        if (comp.isShowing()) menu.show(comp, x, y);
      }
    };
    component.addMouseListener(handler);
    return handler;
  }
}
