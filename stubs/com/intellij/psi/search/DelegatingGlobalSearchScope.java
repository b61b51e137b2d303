// Stand-in for the IDE platform's DelegatingGlobalSearchScope: a scope that asks another scope.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * Unlike this stub, the platform's delegating scope also takes its display name from the base
 * scope.
 */
public class DelegatingGlobalSearchScope extends GlobalSearchScope {
  protected final GlobalSearchScope myBaseScope;

  public DelegatingGlobalSearchScope(@NotNull GlobalSearchScope baseScope) {
    super(baseScope.getProject());
    myBaseScope = baseScope;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) { return myBaseScope.contains(file); }

  @Override
  public int compare(@NotNull VirtualFile file1, @NotNull VirtualFile file2) { return myBaseScope.compare(file1, file2); }

  @Override
  public boolean isSearchInModuleContent(@NotNull Object aModule) { return myBaseScope.isSearchInModuleContent(aModule); }

  @Override
  public boolean isSearchInLibraries() { return myBaseScope.isSearchInLibraries(); }

  public @NotNull GlobalSearchScope getDelegate() { return myBaseScope; }
}
