// Stand-in for the IDE platform's IconManager: icons are read from the class path (blank placeholders here), not drawn.
package com.intellij.ui;

import com.intellij.openapi.util.IconLoader;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static @NotNull IconManager getInstance() { return INSTANCE; }

  /** Loads the icon at the path through the class loader; a path with no resource behind it is an error. */
  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull ClassLoader classLoader, int cacheKey, int flags) {
    if (classLoader.getResource(path) == null) throw new IllegalStateException("Icon resource not found: " + path);
    return IconLoader.getIcon(path, classLoader);
  }

  public @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) { return IconLoader.getIcon(path, aClass); }
}
