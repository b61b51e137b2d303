// Stand-in for the IDE platform's SpeedSearchUtil: appends text to a colored component (matched fragments are not set apart here).
package com.intellij.ui.speedSearch;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.text.Matcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public final class SpeedSearchUtil {
  private SpeedSearchUtil() { }

  public static void appendColoredFragmentForMatcher(@NotNull String text, @NotNull SimpleColoredComponent component,
                                                     @NotNull SimpleTextAttributes attributes, @Nullable Matcher matcher,
                                                     @Nullable Color selectedBg, boolean selected) {
    component.append(text, attributes);
  }
}
