package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PhingIcons {
  /**
   * The path goes to this class's class loader, so it has no leading slash. Both icons load
   * together.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, PhingIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon ClosedPhingKeymap = load("icons/phing/closed_phing_keymap.svg", 0, 0);
  public static final @NotNull Icon Target_hiding = load("icons/phing/target_hiding.svg", 0, 0);
}
