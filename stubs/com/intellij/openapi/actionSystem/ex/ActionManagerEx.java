// Stand-in for the IDE platform's ActionManagerEx: the action manager with the lookups of registered ids.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Unlike the platform's, this is not an ActionManager subclass and forwards every call.
 */
public final class ActionManagerEx {
  private static final ActionManagerEx INSTANCE = new ActionManagerEx();

  private ActionManagerEx() {
  }

  public static @NotNull ActionManagerEx getInstanceEx() { return INSTANCE; }

  public @NotNull List<String> getActionIdList(@NotNull String prefix) { return ActionManager.getInstance().getActionIdList(prefix); }

  public @Nullable AnAction getActionOrStub(@NotNull String id) { return ActionManager.getInstance().getAction(id); }

  public void registerAction(@NotNull String actionId, @NotNull AnAction action) { ActionManager.getInstance().registerAction(actionId, action); }

  public void unregisterAction(@NotNull String actionId) { ActionManager.getInstance().unregisterAction(actionId); }
}
