// Stand-in for the IDE platform's PathMappingType: the icon and tooltip of a kind of path mappings.
package com.intellij.remote.ext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public class PathMappingType {
  private final Icon myIcon;
  private final Supplier<String> myTooltip;

  public PathMappingType(@Nullable Icon icon, @NotNull Supplier<String> tooltip) {
    myIcon = icon;
    myTooltip = tooltip;
  }

  public @Nullable Icon getIcon() { return myIcon; }

  public @NotNull String getTooltip() { return myTooltip.get(); }
}
