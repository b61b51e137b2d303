// Stand-in for the IDE platform's ToolWindow: a tool window (Run, Debug, ...) holding contents.
package com.intellij.openapi.wm;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public interface ToolWindow {
  /** Whether a content's icon is shown on its tab. */
  Key<Boolean> SHOW_CONTENT_ICON = Key.create("ContentManager.SHOW_CONTENT_ICON");

  @NotNull String getId();

  /** The tabs of each tool window that does not keep its own (a tool window given as a lambda). */
  java.util.Map<ToolWindow, com.intellij.ui.content.ContentManager> CONTENT_MANAGERS =
    java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  /** The tabs of the tool window. */
  default @NotNull com.intellij.ui.content.ContentManager getContentManager() {
    return CONTENT_MANAGERS.computeIfAbsent(this, window -> new com.intellij.ui.content.impl.ContentManagerImpl());
  }

  /** Whether the tool window is shown (one given as a lambda is never shown). */
  default boolean isVisible() { return false; }

  /** Shows the tool window (nothing is painted here); the runnable runs once it is shown. */
  default void activate(@org.jetbrains.annotations.Nullable Runnable runnable) {
    if (runnable != null) runnable.run();
  }
}
