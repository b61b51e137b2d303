// Stand-in for the IDE platform's ActionPopupMenu: a Swing popup with one item per action of a group.
package com.intellij.openapi.actionSystem;

import javax.swing.*;

public class ActionPopupMenu {
  private final JPopupMenu myComponent = new JPopupMenu();

  public ActionPopupMenu(String place, ActionGroup group) {
    // Nested groups stay one item; the platform expands them.
    for (AnAction action : group.getChildren(null)) {
      if (action instanceof Separator) {
        myComponent.addSeparator();
        continue;
      }
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, DataContext.EMPTY_CONTEXT);
      action.update(event);
      JMenuItem item = new JMenuItem(event.getPresentation().getText(), event.getPresentation().getIcon());
      item.setEnabled(event.getPresentation().isEnabled());
      item.addActionListener(e -> action.actionPerformed(AnActionEvent.createFromAnAction(action, null, place, DataContext.EMPTY_CONTEXT)));
      myComponent.add(item);
    }
  }

  public JPopupMenu getComponent() { return myComponent; }
}
