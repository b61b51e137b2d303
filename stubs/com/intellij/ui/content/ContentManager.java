// Stand-in for the IDE platform's ContentManager: the tabs of a tool window.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContentManager {
  void addContent(@NotNull Content content);

  /** Removes the tab unless a listener vetoes it; released when dispose is set. */
  boolean removeContent(@NotNull Content content, boolean dispose);

  Content @NotNull [] getContents();

  int getContentCount();

  @Nullable Content getSelectedContent();

  void setSelectedContent(@NotNull Content content);

  @Nullable Content findContent(@NotNull String displayName);

  /** Makes the tabs that are added here. */
  default @NotNull ContentFactory getFactory() { return ContentFactory.getInstance(); }

  void addContentManagerListener(@NotNull ContentManagerListener listener);

  void removeContentManagerListener(@NotNull ContentManagerListener listener);
}
