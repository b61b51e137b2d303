// Stand-in for the IDE platform's AnActionLink: a link that performs an action when clicked.
package com.intellij.ui.components;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public class AnActionLink extends ActionLink {
  private final AnAction myAction;

  public AnActionLink(@NotNull String text, @NotNull AnAction action) {
    super(text, null);
    myAction = action;
    addActionListener(e -> myAction.actionPerformed(
      AnActionEvent.createFromAnAction(myAction, null, "AnActionLink", DataManager.getInstance().getDataContext(this))));
  }

  public @NotNull AnAction getAnAction() {
    return myAction;
  }
}
