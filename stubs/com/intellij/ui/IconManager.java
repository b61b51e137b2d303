// Stand-in for the IDE platform's IconManager: icons are read from the class path (blank placeholders here), not drawn.
package com.intellij.ui;

import com.intellij.openapi.util.IconLoader;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static @NotNull IconManager getInstance() { return INSTANCE; }

  /** Loads the icon at the path through the class loader; a path with no resource behind it is an error. */
  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull ClassLoader classLoader, int cacheKey, int flags) {
    if (classLoader.getResource(path) == null) throw new IllegalStateException("Icon resource not found: " + path);
    return IconLoader.getIcon(path, classLoader);
  }

  public @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) { return IconLoader.getIcon(path, aClass); }

  /** The element's icon with the marks of its state laid over it; no layer providers are registered here, so it is the icon itself. */
  public @org.jetbrains.annotations.Nullable Icon createLayeredIcon(@NotNull com.intellij.openapi.util.Iconable instance, @org.jetbrains.annotations.Nullable Icon icon, int flags) { return icon; }

  /** An icon worked out from the element by the evaluator; this host works it out at once. */
  public <T> @NotNull Icon createDeferredIcon(@NotNull Icon base, T param, @NotNull java.util.function.Function<? super T, ? extends Icon> evaluator) {
    Icon icon = evaluator.apply(param);
    return icon != null ? icon : base;
  }

  /** A row of the given number of empty slots, filled with setIcon. */
  public @NotNull com.intellij.ui.icons.RowIcon createRowIcon(int iconCount) {
    return new Row(iconCount);
  }

  /** A row of the icons, side by side. */
  public @NotNull com.intellij.ui.icons.RowIcon createRowIcon(Icon @NotNull ... icons) {
    Row row = new Row(icons.length);
    for (int i = 0; i < icons.length; i++) row.setIcon(icons[i], i);
    return row;
  }

  private static final class Row implements com.intellij.ui.icons.RowIcon {
    private final Icon[] myIcons;

    Row(int count) { myIcons = new Icon[count]; }

    @Override public void setIcon(Icon icon, int index) { myIcons[index] = icon; }
    @Override public Icon getIcon(int index) { return myIcons[index]; }
    @Override public int getIconCount() { return myIcons.length; }

    @Override public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
      for (Icon icon : myIcons) {
        if (icon != null) {
          icon.paintIcon(c, g, x, y);
          x += icon.getIconWidth();
        }
      }
    }

    @Override public int getIconWidth() {
      int width = 0;
      for (Icon icon : myIcons) if (icon != null) width += icon.getIconWidth();
      return width;
    }

    @Override public int getIconHeight() {
      int height = 0;
      for (Icon icon : myIcons) if (icon != null) height = Math.max(height, icon.getIconHeight());
      return height;
    }
  }
}
