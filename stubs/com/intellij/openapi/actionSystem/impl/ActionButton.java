// Stand-in for the IDE platform's ActionButton: a toolbar button that shows an action's presentation and performs it when clicked.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.ActionButtonLook;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import java.awt.Dimension;

/**
 * A JButton here, unlike the platform's, which is a plain JComponent that paints itself through
 * its look.
 */
public class ActionButton extends JButton {
  private final AnAction myAction;
  private final Presentation myPresentation;
  private final String myPlace;
  private ActionButtonLook myLook = new ActionButtonLook();

  public ActionButton(@NotNull AnAction action, @Nullable Presentation presentation, @NotNull String place, @NotNull Dimension minimumSize) {
    myAction = action;
    myPresentation = presentation != null ? presentation : action.getTemplatePresentation().clone();
    myPlace = place;
    setMinimumSize(minimumSize);
    setPreferredSize(minimumSize);
    setIcon(myPresentation.getIcon());
    setToolTipText(myPresentation.getText());
    addActionListener(e -> click());
  }

  /** Performs the action with this button's presentation, as a click does. */
  public void click() {
    AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(this), myPlace, myPresentation, null, 0);
    myAction.update(event);
    if (myPresentation.isEnabled()) myAction.actionPerformed(event);
    setIcon(myPresentation.getIcon());
  }

  public @NotNull AnAction getAnAction() { return myAction; }

  public @NotNull Presentation getPresentation() { return myPresentation; }

  public void setLook(@Nullable ActionButtonLook look) { myLook = look != null ? look : new ActionButtonLook(); }

  public @NotNull ActionButtonLook getLook() { return myLook; }
}
