// Stand-in for the IDE platform's RunAnythingHelpItem: a help row (placeholder, command, description).
package com.intellij.ide.actions.runAnything.items;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class RunAnythingHelpItem extends RunAnythingItemBase {
  private final String myPlaceholder;
  private final String myDescription;

  public RunAnythingHelpItem(@NotNull String placeholder, @NotNull String command, @Nullable String description, @Nullable Icon icon) {
    super(command, icon);
    myPlaceholder = placeholder;
    myDescription = description;
  }

  public @NotNull String getPlaceholder() { return myPlaceholder; }

  public @Nullable String getDescription() { return myDescription; }
}
