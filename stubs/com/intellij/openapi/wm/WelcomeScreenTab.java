// Stand-in for the IDE platform's WelcomeScreenTab: one entry of the welcome screen's tab list and the panel it shows.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.List;

public interface WelcomeScreenTab {
  @NotNull JComponent getKeyComponent(@NotNull JComponent parent);

  @NotNull JComponent getAssociatedComponent();

  default @NotNull List<WelcomeScreenTab> getChildTabs() { return List.of(); }

  default @Nullable String getChildTabsName() { return null; }

  default void updateComponent() { }
}
