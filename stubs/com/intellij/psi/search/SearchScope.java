// Stand-in for the IDE platform's SearchScope: where to search.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class SearchScope {
  public @NotNull String getDisplayName() { return getClass().getSimpleName(); }

  public abstract boolean contains(@NotNull VirtualFile file);

  public abstract @NotNull SearchScope intersectWith(@NotNull SearchScope scope2);

  public abstract @NotNull SearchScope union(@NotNull SearchScope scope);
}
