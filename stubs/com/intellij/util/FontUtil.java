// Stand-in for the IDE platform's FontUtil: typographic spaces for UI texts.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class FontUtil {
  private FontUtil() {
  }

  public static @NotNull String thinSpace() { return "\u2009"; }

  public static @NotNull String spaceAndThinSpace() { return " " + thinSpace(); }
}
