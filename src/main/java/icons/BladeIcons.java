package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BladeIcons {
  /**
   * The path goes to this class's class loader, so it has no leading slash. All three icons load
   * when the class initialises.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BladeIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon Blade = load("icons/blade/blade.svg", 0, 0);
  public static final @NotNull Icon Directive = load("icons/blade/directive.svg", 0, 0);
  public static final @NotNull Icon Section = load("icons/blade/section.svg", 0, 0);
}
