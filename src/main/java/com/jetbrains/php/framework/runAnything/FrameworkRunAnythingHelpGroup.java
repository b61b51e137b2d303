/*
 * Supplies a Run Anything help group that lists each framework alias of the current project
 * together with its framework name. The group is backed by the FrameworkRunAnythingProvider
 * registered as a Run Anything extension, and it offers items only when that provider is present.
 */
package com.jetbrains.php.framework.runAnything;

import com.intellij.ide.actions.runAnything.RunAnythingUtil;
import com.intellij.ide.actions.runAnything.activity.RunAnythingProvider;
import com.intellij.ide.actions.runAnything.groups.RunAnythingHelpGroup;
import com.intellij.ide.actions.runAnything.items.RunAnythingHelpItem;
import com.intellij.ide.actions.runAnything.items.RunAnythingItem;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.data.FrameworkDataService;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class FrameworkRunAnythingHelpGroup extends RunAnythingHelpGroup<FrameworkRunAnythingProvider> {

  @Override
  public @NotNull Collection<FrameworkRunAnythingProvider> getProviders() {
    // Uses the provider instance registered among the Run Anything extensions rather than creating
    // a new one.
    return ContainerUtil.immutableSingletonList(RunAnythingProvider.EP_NAME.findExtension(FrameworkRunAnythingProvider.class));
  }

  @Override
  public @NotNull Collection<RunAnythingItem> getGroupItems(@NotNull DataContext dataContext, @NotNull String pattern) {
    // Without a provider the group offers no items.
    if (getProviders().isEmpty()) {
      return ContainerUtil.emptyList();
    }
    // Builds one help item per alias-to-name entry of the project's framework data, resolving the
    // project from the data context.
    return ContainerUtil.map(FrameworkDataService.getInstance(RunAnythingUtil.fetchProject(dataContext)).getAliasesAndNames().entrySet(),
                             entry -> getHelpItem(entry.getKey(), entry.getValue()));
  }

  @Override
  public @NotNull String getTitle() {
    return FrameworkBundle.message("framework.commands.form.messages.title.command.line.tools");
  }

  private static @NotNull RunAnythingHelpItem getHelpItem(@NotNull @NlsSafe String frameworkAlias, @NotNull @NlsSafe String frameworkName){
    // The alias is passed both as the shown placeholder and as the command, the framework name as
    // the description, with no icon.
    return new RunAnythingHelpItem(frameworkAlias, frameworkAlias, frameworkName, null);
  }
}
