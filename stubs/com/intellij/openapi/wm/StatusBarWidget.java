// Stand-in for the IDE platform's StatusBarWidget: one widget of the status bar.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface StatusBarWidget extends Disposable {
  @NotNull String ID();

  default void install(@NotNull StatusBar statusBar) { }

  @Override
  default void dispose() { }
}
