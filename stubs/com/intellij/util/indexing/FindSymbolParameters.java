// Stand-in for the IDE platform's FindSymbolParameters: what a go-to popup searches: the text, the scope and an id filter.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FindSymbolParameters {
  private final String myCompletePattern;
  private final String myLocalPatternName;
  private final GlobalSearchScope mySearchScope;
  private final IdFilter myIdFilter;

  public FindSymbolParameters(@NotNull String pattern, @NotNull String name, @NotNull GlobalSearchScope scope, @Nullable IdFilter idFilter) {
    myCompletePattern = pattern;
    myLocalPatternName = name;
    mySearchScope = scope;
    myIdFilter = idFilter;
  }

  public static @NotNull FindSymbolParameters wrap(@NotNull String pattern, @NotNull GlobalSearchScope scope) {
    return new FindSymbolParameters(pattern, pattern, scope, null);
  }

  public @NotNull String getCompletePattern() { return myCompletePattern; }

  public @NotNull String getLocalPatternName() { return myLocalPatternName; }

  public @NotNull GlobalSearchScope getSearchScope() { return mySearchScope; }

  public @Nullable IdFilter getIdFilter() { return myIdFilter; }

  public @NotNull Project getProject() { return mySearchScope.getProject(); }
}
