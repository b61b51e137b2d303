// Stand-in for the IDE platform's UsageHandler (find usages API): gives the title and the query of a search for a target's usages.
package com.intellij.find.usages.api;

import com.intellij.util.Query;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface UsageHandler<O> {
  @Nls @NotNull String getSearchString(@NotNull UsageOptions options, O customOptions);

  @NotNull Query<? extends @NotNull Usage> buildSearchQuery(@NotNull UsageOptions options, O customOptions);

  /** A handler without options of its own. */
  static @NotNull UsageHandler<Void> createUsageHandler(@NotNull NonConfigurable handler) {
    return new UsageHandler<>() {
      @Override
      public @NotNull String getSearchString(@NotNull UsageOptions options, Void customOptions) {
        return handler.getSearchString(options);
      }

      @Override
      public @NotNull Query<? extends @NotNull Usage> buildSearchQuery(@NotNull UsageOptions options, Void customOptions) {
        return handler.buildSearchQuery(options);
      }
    };
  }

  interface NonConfigurable {
    @Nls @NotNull String getSearchString(@NotNull UsageOptions options);

    @NotNull Query<? extends @NotNull Usage> buildSearchQuery(@NotNull UsageOptions options);
  }
}
