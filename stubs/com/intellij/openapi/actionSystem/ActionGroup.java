// Stand-in for the IDE platform's ActionGroup.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class ActionGroup extends AnAction {
  public static final ActionGroup EMPTY_GROUP = new DefaultActionGroup();
  private boolean myPopup;

  public ActionGroup() { }

  public ActionGroup(@Nullable String shortName, boolean popup) {
    super(shortName);
    myPopup = popup;
  }

  public ActionGroup(@NotNull Supplier<String> shortName, boolean popup) {
    super(shortName);
    myPopup = popup;
  }

  public ActionGroup(@Nullable String text, @Nullable String description, @Nullable Icon icon) { super(text, description, icon); }

  public abstract AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

  public boolean isPopup() { return myPopup; }

  public void setPopup(boolean popup) { myPopup = popup; }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) { }
}
