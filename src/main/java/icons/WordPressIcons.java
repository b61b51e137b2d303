package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class WordPressIcons {
  /**
   * The path goes to this class's class loader, so it has no leading slash. All four icons load
   * when the class initialises.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, WordPressIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon HookElement = load("icons/wordpress/hook_element.svg", 0, 0);
  public static final @NotNull Icon ImplementedHook = load("icons/wordpress/implemented_hook.svg", 0, 0);
  public static final @NotNull Icon ImplementingHook = load("icons/wordpress/implementing_hook.svg", 0, 0);
  public static final @NotNull Icon WordPress = load("icons/wordpress/word_press.svg", 0, 0);
}
