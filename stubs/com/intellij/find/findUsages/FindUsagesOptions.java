// Stand-in for the IDE platform's FindUsagesOptions: what a find-usages search looks for and where.
package com.intellij.find.findUsages;

import com.intellij.find.FindBundle;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FindUsagesOptions implements Cloneable {
  public @NotNull SearchScope searchScope;
  public boolean isSearchForTextOccurrences = true;
  public boolean isUsages;
  public boolean fastTrack;

  public FindUsagesOptions(@NotNull Project project) {
    this(project, null);
  }

  public FindUsagesOptions(@NotNull Project project, @Nullable DataContext dataContext) {
    // The data context is ignored and the scope is always the project scope; the platform uses it
    // to pick the scope named in the find settings.
    this(GlobalSearchScope.projectScope(project));
  }

  public FindUsagesOptions(@NotNull SearchScope searchScope) {
    this.searchScope = searchScope;
    isUsages = true;
  }

  @Override
  public FindUsagesOptions clone() {
    try {
      return (FindUsagesOptions)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean isSearchForTextOccurrences() { return isSearchForTextOccurrences; }

  public @NotNull String generateUsagesString() {
    List<String> parts = new ArrayList<>();
    if (isUsages) parts.add(FindBundle.message("find.what.usages.checkbox").replace("&", "").toLowerCase());
    if (isSearchForTextOccurrences) parts.add("text occurrences");
    return String.join(" and ", parts);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FindUsagesOptions that = (FindUsagesOptions)o;
    return isSearchForTextOccurrences == that.isSearchForTextOccurrences && isUsages == that.isUsages &&
           Objects.equals(searchScope, that.searchScope);
  }

  @Override
  public int hashCode() {
    return Objects.hash(searchScope, isSearchForTextOccurrences, isUsages);
  }
}
