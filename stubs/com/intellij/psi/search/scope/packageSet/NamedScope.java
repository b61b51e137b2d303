// Stand-in for the IDE platform's NamedScope: a named set of files (here: a search scope with a name).
package com.intellij.psi.search.scope.packageSet;

import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NamedScope {
  private final String myScopeId;
  private final @Nullable GlobalSearchScope myScope;

  public NamedScope(@NotNull String scopeId, @Nullable GlobalSearchScope scope) {
    myScopeId = scopeId;
    myScope = scope;
  }

  public @NotNull String getScopeId() { return myScopeId; }

  public @NotNull String getPresentableName() { return myScopeId; }

  /** The files of the scope; null means "no restriction". */
  public @Nullable GlobalSearchScope getSearchScope() { return myScope; }
}
