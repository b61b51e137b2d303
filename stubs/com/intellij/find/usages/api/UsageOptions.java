// Stand-in for the IDE platform's UsageOptions (find usages API): where the usages are searched.
package com.intellij.find.usages.api;

import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;

public final class UsageOptions {
  private final boolean myUsages;
  private final SearchScope mySearchScope;

  private UsageOptions(boolean usages, @NotNull SearchScope searchScope) {
    myUsages = usages;
    mySearchScope = searchScope;
  }

  public static @NotNull UsageOptions createOptions(@NotNull SearchScope searchScope) {
    return new UsageOptions(true, searchScope);
  }

  public boolean isUsages() { return myUsages; }

  public @NotNull SearchScope getSearchScope() { return mySearchScope; }
}
