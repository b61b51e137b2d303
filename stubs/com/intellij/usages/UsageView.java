// Stand-in for the IDE platform's UsageView: the list of found usages with its data keys.
package com.intellij.usages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataKey;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public interface UsageView extends Disposable {
  DataKey<UsageTarget[]> USAGE_TARGETS_KEY = DataKey.create("usageTarget");
  DataKey<Usage[]> USAGES_KEY = DataKey.create("usages");
  DataKey<UsageView> USAGE_VIEW_KEY = DataKey.create("UsageView.new");

  void appendUsage(@NotNull Usage usage);

  void removeUsage(@NotNull Usage usage);

  @NotNull Set<Usage> getUsages();

  @NotNull UsageViewPresentation getPresentation();

  default void close() { }
}
