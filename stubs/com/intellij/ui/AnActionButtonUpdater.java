// Stand-in for the IDE platform's AnActionButtonUpdater: decides whether a toolbar decorator button is enabled.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public interface AnActionButtonUpdater {
  boolean isEnabled(@NotNull AnActionEvent e);
}
