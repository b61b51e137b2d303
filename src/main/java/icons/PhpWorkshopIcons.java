package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PhpWorkshopIcons {
  /**
   * Resolved through this class's class loader, so the path carries no leading slash.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, PhpWorkshopIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon PhpStromWorkshopProject = load("icons/workshop/php_strom_workshop_project.svg", 0, 0);
}
