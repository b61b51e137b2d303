// Stand-in for the IDE platform's ActionToolbar: a Swing tool bar with one button per action of a group.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ActionToolbar {
  /** The smallest size of a button of the experimental (new user interface) toolbar. */
  public static final java.awt.Dimension EXPERIMENTAL_TOOLBAR_MINIMUM_BUTTON_SIZE = new java.awt.Dimension(40, 40);

  private final String myPlace;
  private final ActionGroup myGroup;
  private final JToolBar myComponent;
  private JComponent myTargetComponent;

  public ActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    myPlace = place;
    myGroup = group;
    myComponent = new JToolBar(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
    myComponent.setFloatable(false);
    updateActionsImmediately();
  }

  public @NotNull JComponent getComponent() { return myComponent; }

  public @NotNull String getPlace() { return myPlace; }

  public void setTargetComponent(@Nullable JComponent component) { myTargetComponent = component; }

  public @Nullable JComponent getTargetComponent() { return myTargetComponent; }

  /** Rebuilds the buttons from the group's actions as they are now. */
  public void updateActionsImmediately() {
    myComponent.removeAll();
    for (AnAction action : myGroup.getChildren(null)) {
      if (action instanceof Separator) {
        myComponent.addSeparator();
        continue;
      }
      // Updates with an empty data context and ignores the target component, unlike the platform,
      // which takes data from the target component.
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, myPlace, DataContext.EMPTY_CONTEXT);
      action.update(event);
      if (!event.getPresentation().isVisible()) continue;
      // the button shows the action's text beside its icon: the icons here are blank placeholders
      JButton button = new JButton(event.getPresentation().getText(), event.getPresentation().getIcon());
      button.setToolTipText(event.getPresentation().getText());
      button.setEnabled(event.getPresentation().isEnabled());
      button.addActionListener(e -> action.actionPerformed(AnActionEvent.createFromAnAction(action, null, myPlace, DataContext.EMPTY_CONTEXT)));
      myComponent.add(button);
    }
  }
}
