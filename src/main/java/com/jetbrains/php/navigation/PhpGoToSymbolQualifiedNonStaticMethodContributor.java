/*
 * Implements a go-to-symbol contributor whose only content is the qualified-name separator "->",
 * the PHP instance member access operator. It reports no names, adds no elements and returns no
 * qualified name for any item.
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

public class PhpGoToSymbolQualifiedNonStaticMethodContributor implements GotoClassContributor, ChooseByNameContributorEx {

  /**
   * The processor is never called, so this contributor adds nothing to the list of names.
   */
  public void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
  }

  public void processElementsWithName(@NotNull String name, @NotNull Processor<? super NavigationItem> processor, @NotNull FindSymbolParameters parameters) {
  }

  @Nullable
  public String getQualifiedName(NavigationItem item) {
    return null;
  }

  @Nullable
  public String getQualifiedNameSeparator() {
    // This separator is the only point where it differs from the "::" and "/" variants.
    return "->";
  }
}
