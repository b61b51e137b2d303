// Stand-in for the IDE platform's StatusBar: the status bar of a project frame with its widgets.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StatusBar {
  void addWidget(@NotNull StatusBarWidget widget);

  void removeWidget(@NotNull String id);

  @Nullable StatusBarWidget getWidget(@NotNull String id);

  void updateWidget(@NotNull String id);

  void setInfo(@Nullable String text);
}
