// Stand-in for the IDE platform's RunnerLayoutUi: the tabs of a run window, each a content placed in a grid.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface RunnerLayoutUi {
  @NotNull ContentManager getContentManager();

  @NotNull Content createContent(@NotNull String contentId, @NotNull JComponent component, @NotNull String displayName,
                                 @Nullable Icon icon, @Nullable JComponent toFocus);

  @NotNull Content addContent(@NotNull Content content, int defaultTabIndex, @NotNull PlaceInGrid defaultPlace, boolean defaultIsMinimized);
}
