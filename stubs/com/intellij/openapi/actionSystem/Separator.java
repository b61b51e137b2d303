// Stand-in for the IDE platform's Separator action between groups of actions.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public class Separator extends AnAction {
  public Separator() { }

  /**
   * Returns a new separator on each call, unlike the platform, which returns one shared instance.
   */
  public static Separator getInstance() { return new Separator(); }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) { }
}
