// Stand-in for the IDE platform's RunAnythingHelpGroup: the help items of some Run Anything providers.
package com.intellij.ide.actions.runAnything.groups;

import com.intellij.ide.actions.runAnything.activity.RunAnythingProvider;
import com.intellij.ide.actions.runAnything.items.RunAnythingHelpItem;
import com.intellij.ide.actions.runAnything.items.RunAnythingItem;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RunAnythingHelpGroup<P extends RunAnythingProvider<?>> extends RunAnythingGroup {
  public static final ExtensionPointName<RunAnythingHelpGroup<?>> EP_NAME = ExtensionPointName.create("com.intellij.runAnything.helpGroup");

  public abstract @NotNull Collection<P> getProviders();

  /** The providers' help items. */
  @Override
  public @NotNull Collection<RunAnythingItem> getGroupItems(@NotNull DataContext dataContext, @NotNull String pattern) {
    List<RunAnythingItem> items = new ArrayList<>();
    for (P provider : getProviders()) {
      RunAnythingHelpItem item = provider.getHelpItem(dataContext);
      if (item != null) items.add(item);
    }
    return items;
  }
}
