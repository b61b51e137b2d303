// Stand-in for the IDE platform's ColorKey: a named color of a color scheme.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ColorKey implements Comparable<ColorKey> {
  private static final ConcurrentMap<String, ColorKey> ourRegistry = new ConcurrentHashMap<>();
  private final String myExternalName;
  private final Color myDefaultColor;

  private ColorKey(@NotNull String externalName, @Nullable Color defaultColor) {
    myExternalName = externalName;
    myDefaultColor = defaultColor;
  }

  public static @NotNull ColorKey find(@NotNull String externalName) {
    return ourRegistry.computeIfAbsent(externalName, name -> new ColorKey(name, null));
  }

  public static @NotNull ColorKey createColorKey(@NotNull String externalName) { return find(externalName); }

  public static @NotNull ColorKey createColorKey(@NotNull String externalName, @Nullable Color defaultColor) {
    return ourRegistry.computeIfAbsent(externalName, name -> new ColorKey(name, defaultColor));
  }

  public @NotNull String getExternalName() { return myExternalName; }

  public @Nullable Color getDefaultColor() { return myDefaultColor; }

  @Override
  public int compareTo(@NotNull ColorKey o) { return myExternalName.compareTo(o.myExternalName); }

  @Override
  public String toString() { return myExternalName; }
}
