/*
 * Implements a go-to-class contributor whose only content is the qualified-name separator "/". It
 * reports no class names, adds no elements and returns null as the qualified name of any item, so
 * of everything it offers the class search, just the separator is not empty.
 */
package com.jetbrains.php.navigation;

import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.GotoClassContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpGotoClassSlashContributor implements GotoClassContributor, ChooseByNameContributorEx {

  /**
   * The processor is never called, so this contributor adds no class names to the list.
   */
  public void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
  }

  public void processElementsWithName(@NotNull String name,
                                      @NotNull Processor<? super NavigationItem> processor,
                                      @NotNull FindSymbolParameters parameters) {
  }

  public String getQualifiedName(NavigationItem item) {
    return null;
  }

  public String getQualifiedNameSeparator() {
    // This separator is the only point where it differs in kind from the backslash used by the
    // main class contributor.
    return "/";
  }
}
