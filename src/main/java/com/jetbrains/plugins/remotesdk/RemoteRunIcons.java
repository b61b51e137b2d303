/*
 * Holds the plugin's icon constants; the Vagrant icon is loaded once, at class initialization,
 * through the IDE icon manager with this class's class loader.
 */
package com.jetbrains.plugins.remotesdk;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class RemoteRunIcons {
  @NotNull
  public static final Icon Vagrant = load("icons/vagrant.svg", -2005138807, 0);

  @NotNull
  private static Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, RemoteRunIcons.class.getClassLoader(), cacheKey, flags);
  }
}
