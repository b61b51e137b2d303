// Stand-in for the IDE platform's ColorDescriptor: a plain color setting shown on a color settings page.
package com.intellij.openapi.options.colors;

import org.jetbrains.annotations.NotNull;

public final class ColorDescriptor {
  public static final ColorDescriptor[] EMPTY_ARRAY = new ColorDescriptor[0];

  private final String myDisplayName;

  /**
   * Keeps only the name; the platform's ColorDescriptor also holds a color key and kind.
   */
  public ColorDescriptor(@NotNull String displayName) {
    myDisplayName = displayName;
  }

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }
}
