// Stand-in for the IDE platform's RunAnythingProvider: turns what the user typed into Run Anything into values it offers and runs.
package com.intellij.ide.actions.runAnything.activity;

import com.intellij.ide.actions.runAnything.items.RunAnythingHelpItem;
import com.intellij.ide.actions.runAnything.items.RunAnythingItem;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.text.Matcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;

public interface RunAnythingProvider<V> {
  ExtensionPointName<RunAnythingProvider<?>> EP_NAME = ExtensionPointName.create("com.intellij.runAnything.executionProvider");

  /** The value the typed text stands for when this provider takes it, else null. */
  @Nullable V findMatchingValue(@NotNull DataContext dataContext, @NotNull String pattern);

  @NotNull Collection<V> getValues(@NotNull DataContext dataContext, @NotNull String pattern);

  void execute(@NotNull DataContext dataContext, @NotNull V value);

  @Nullable Icon getIcon(@NotNull V value);

  @NotNull String getCommand(@NotNull V value);

  @NotNull RunAnythingItem getMainListItem(@NotNull DataContext dataContext, @NotNull V value);

  @Nullable Matcher getMatcher(@NotNull DataContext dataContext, @NotNull String pattern);

  @Nullable String getCompletionGroupTitle();

  @Nullable RunAnythingHelpItem getHelpItem(@NotNull DataContext dataContext);

  @Nullable String getHelpCommand();

  /** The registered provider that takes the typed text, with the value it stands for. */
  static @Nullable RunAnythingProvider<?> findMatchedProvider(@NotNull DataContext dataContext, @NotNull String pattern) {
    for (RunAnythingProvider<?> provider : EP_NAME.getExtensionList()) {
      if (provider.findMatchingValue(dataContext, pattern) != null) return provider;
    }
    return null;
  }
}
