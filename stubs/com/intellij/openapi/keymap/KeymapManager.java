// Stand-in for the IDE platform's KeymapManager: holds the active keymap (this host starts with an empty one).
package com.intellij.openapi.keymap;

import org.jetbrains.annotations.NotNull;

public class KeymapManager {
  private static KeymapManager ourInstance;
  /**
   * Empty here; the platform's active keymap holds the default shortcuts.
   */
  private final Keymap myActiveKeymap = new Keymap();

  public static synchronized @NotNull KeymapManager getInstance() {
    if (ourInstance == null) ourInstance = new KeymapManager();
    return ourInstance;
  }

  public @NotNull Keymap getActiveKeymap() {
    return myActiveKeymap;
  }
}
