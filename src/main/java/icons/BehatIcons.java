package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BehatIcons {
  /**
   * The path goes to this class's class loader, so it has no leading slash.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BehatIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon Behat = load("icons/behat/behat.svg", 0, 0);
}
