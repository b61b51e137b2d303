// Stand-in for the IDE platform's RunAnythingProviderBase: the usual answers of a Run Anything provider.
package com.intellij.ide.actions.runAnything.activity;

import com.intellij.ide.actions.runAnything.items.RunAnythingHelpItem;
import com.intellij.ide.actions.runAnything.items.RunAnythingItem;
import com.intellij.ide.actions.runAnything.items.RunAnythingItemBase;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.text.Matcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;
import java.util.Collections;

public abstract class RunAnythingProviderBase<V> implements RunAnythingProvider<V> {
  @Override
  public @NotNull Collection<V> getValues(@NotNull DataContext dataContext, @NotNull String pattern) { return Collections.emptyList(); }

  @Override
  public @Nullable V findMatchingValue(@NotNull DataContext dataContext, @NotNull String pattern) { return null; }

  @Override
  public @Nullable Icon getIcon(@NotNull V value) { return null; }

  @Override
  public @NotNull RunAnythingItem getMainListItem(@NotNull DataContext dataContext, @NotNull V value) {
    return new RunAnythingItemBase(getCommand(value), getIcon(value));
  }

  @Override
  public @Nullable Matcher getMatcher(@NotNull DataContext dataContext, @NotNull String pattern) {
    return NameUtil.buildMatcher("*" + pattern).build();
  }

  @Override
  public @Nullable String getCompletionGroupTitle() { return null; }

  @Override
  public @Nullable RunAnythingHelpItem getHelpItem(@NotNull DataContext dataContext) { return null; }

  @Override
  public @Nullable String getHelpCommand() { return null; }
}
