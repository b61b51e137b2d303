// Stand-in for the IDE platform's IconLoader: an icon object that remembers its path and has the usual 16x16 size.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IconLoader {
  private static final Map<String, Icon> ICONS = new ConcurrentHashMap<>();

  private IconLoader() { }

  public static @NotNull Icon getIcon(@NotNull String path, @NotNull ClassLoader classLoader) {
    return ICONS.computeIfAbsent(path.startsWith("/") ? path.substring(1) : path, PathIcon::new);
  }

  public static @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) { return getIcon(path, aClass.getClassLoader()); }

  public static @NotNull Icon findIcon(@NotNull String path, @NotNull ClassLoader classLoader) { return getIcon(path, classLoader); }

  /**
   * Gives the same icon back; the platform gives a grayed-out copy.
   */
  public static @NotNull Icon getDisabledIcon(@NotNull Icon icon) { return icon; }

  private record PathIcon(@NotNull String path) implements Icon {
    /**
     * Draws nothing; platform icons draw the loaded image.
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) { }

    @Override
    public int getIconWidth() { return 16; }

    @Override
    public int getIconHeight() { return 16; }

    @Override
    public String toString() { return path; }
  }

  /** An icon got from the supplier when first painted. */
  public static @NotNull Icon createLazy(@NotNull java.util.function.Supplier<? extends Icon> producer) {
    return new Icon() {
      private Icon myIcon;

      private synchronized Icon icon() {
        if (myIcon == null) myIcon = producer.get();
        return myIcon;
      }

      @Override
      public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) { icon().paintIcon(c, g, x, y); }

      @Override
      public int getIconWidth() { return icon().getIconWidth(); }

      @Override
      public int getIconHeight() { return icon().getIconHeight(); }
    };
  }
}
