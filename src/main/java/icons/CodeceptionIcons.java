package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CodeceptionIcons {
  /**
   * Resolved through this class's class loader, so the path carries no leading slash.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, CodeceptionIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon Codeception = load("icons/codeception/codeception.svg", 0, 0);
}
