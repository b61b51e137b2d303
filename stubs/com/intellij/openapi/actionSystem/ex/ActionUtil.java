// Stand-in for the IDE platform's ActionUtil: helpers for actions.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public final class ActionUtil {
  private ActionUtil() {
  }

  /** Gives the action the text, description, icon and shortcuts of the registered action with the id. */
  public static void copyFrom(@NotNull AnAction action, @NotNull String actionId) {
    AnAction source = ActionManager.getInstance().getAction(actionId);
    if (source == null) return;
    action.getTemplatePresentation().setText(source.getTemplatePresentation().getText());
    action.getTemplatePresentation().setDescription(source.getTemplatePresentation().getDescription());
    action.getTemplatePresentation().setIcon(source.getTemplatePresentation().getIcon());
    action.setShortcutSet(source.getShortcutSet());
  }

  /** Drops the actions registered on the component for its shortcuts. */
  public static void clearActions(@NotNull JComponent component) {
    component.putClientProperty(AnAction.class, null);
  }
}
