// Stand-in for the IDE platform's DefaultActionGroup: an ordered list of child actions.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new ArrayList<>();

  public DefaultActionGroup() { }

  public DefaultActionGroup(AnAction @NotNull ... actions) { addAll(actions); }

  public DefaultActionGroup(@NotNull List<? extends AnAction> actions) { addAll(actions); }

  public DefaultActionGroup(@Nullable String shortName, boolean popup) { super(shortName, popup); }

  public DefaultActionGroup(@NotNull Supplier<String> shortName, boolean popup) { super(shortName, popup); }

  public void add(@NotNull AnAction action) { myChildren.add(action); }

  public void addAll(AnAction @NotNull ... actions) { myChildren.addAll(List.of(actions)); }

  public void addAll(@NotNull Collection<? extends AnAction> actions) { myChildren.addAll(actions); }

  /**
   * Adds nothing in this stub, unlike the platform, which appends a separator, so toolbars built
   * from the group show no separator.
   */
  public void addSeparator() { }

  public void remove(@NotNull AnAction action) { myChildren.remove(action); }

  public void removeAll() { myChildren.clear(); }

  public int getChildrenCount() { return myChildren.size(); }

  public AnAction @NotNull [] getChildActionsOrStubs() { return myChildren.toArray(AnAction.EMPTY_ARRAY); }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) { return myChildren.toArray(AnAction.EMPTY_ARRAY); }

  public final @NotNull DefaultActionGroup addAction(@NotNull AnAction action) {
    add(action);
    return this;
  }

  /** Adds the action where the constraints say (first, last, or before or after the action with the given id). */
  public final @NotNull DefaultActionGroup addAction(@NotNull AnAction action, @NotNull Constraints constraints) {
    int index = myChildren.size();
    if (constraints.myAnchor == Anchor.FIRST) index = 0;
    else if (constraints.myAnchor == Anchor.BEFORE || constraints.myAnchor == Anchor.AFTER) {
      for (int i = 0; i < myChildren.size(); i++) {
        if (constraints.myRelativeToActionId != null && constraints.myRelativeToActionId.equals(ActionManager.getInstance().getId(myChildren.get(i)))) {
          index = constraints.myAnchor == Anchor.BEFORE ? i : i + 1;
          break;
        }
      }
    }
    myChildren.add(index, action);
    return this;
  }
}
