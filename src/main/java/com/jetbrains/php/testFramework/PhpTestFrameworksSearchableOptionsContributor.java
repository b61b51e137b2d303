/*
 * Registers each test framework type's display name as a search option that points to the settings
 * page by its ID, so a settings search for a framework's name finds that page.
 */
package com.jetbrains.php.testFramework;

import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import org.jetbrains.annotations.NotNull;

final class PhpTestFrameworksSearchableOptionsContributor extends SearchableOptionContributor {
  @Override
  public void processOptions(final @NotNull SearchableOptionProcessor processor) {
    for (PhpTestFrameworkType type : PhpTestFrameworkType.getTestFrameworkTypes()) {
      processor.addOptions(type.getDisplayName(), null, null, PhpTestFrameworksConfigurable.ID, null, false);
    }
  }
}
