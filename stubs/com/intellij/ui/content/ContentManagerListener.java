// Stand-in for the IDE platform's ContentManagerListener: told about the tabs of a content manager.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface ContentManagerListener extends EventListener {
  default void contentAdded(@NotNull ContentManagerEvent event) { }

  default void contentRemoved(@NotNull ContentManagerEvent event) { }

  /** Asked before a tab is removed; consuming the event keeps the tab. */
  default void contentRemoveQuery(@NotNull ContentManagerEvent event) { }

  default void selectionChanged(@NotNull ContentManagerEvent event) { }
}
