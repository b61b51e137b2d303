// Stand-in for the IDE platform's ColoredTextContainer: something that takes text fragments with attributes and an icon.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface ColoredTextContainer {
  void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes);

  default void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes, Object tag) { append(fragment, attributes); }

  void setIcon(@Nullable Icon icon);

  default void setToolTipText(@Nullable String text) { }
}
