package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class DrupalIcons {
  /**
   * The path goes to this class's class loader, so it has no leading slash. All three icons load
   * when the class initialises.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, DrupalIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon Drupal = load("icons/drupal/drupal.svg", 0, 0);
  public static final @NotNull Icon ImplementedHook = load("icons/drupal/implemented_hook.svg", 0, 0);
  public static final @NotNull Icon ImplementingHook = load("icons/drupal/implementing_hook.svg", 0, 0);
}
