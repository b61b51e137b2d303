/*
 * Loads the PhpSpec icon once, when the class is initialized, through the platform IconManager
 * using this class's class loader.
 */
package com.jetbrains.php.phpspec;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PhpspecIcons {
  public static final @NotNull Icon Phpspec = load("icons/phpspec.svg", 1264428631, 0);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, PhpspecIcons.class.getClassLoader(), cacheKey, flags);
    return icon;
  }
}
