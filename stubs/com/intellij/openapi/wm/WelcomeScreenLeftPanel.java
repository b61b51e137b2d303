// Stand-in for the IDE platform's WelcomeScreenLeftPanel: the tab list of a tabbed welcome screen.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.function.Consumer;

public interface WelcomeScreenLeftPanel {
  void addRootTab(@NotNull WelcomeScreenTab tab);

  void addSelectionListener(@NotNull Disposable disposable, @NotNull Consumer<WelcomeScreenTab> action);

  boolean selectTab(@NotNull WelcomeScreenTab tab);

  @Nullable WelcomeScreenTab getTabByIndex(int idx);

  void removeAllTabs();

  void init();

  @NotNull JComponent getComponent();
}
