// Stand-in for the IDE platform's SearchableOptionContributor: an extension adding words to the settings search index.
package com.intellij.ide.ui.search;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public abstract class SearchableOptionContributor {
  public static final ExtensionPointName<SearchableOptionContributor> EP_NAME = ExtensionPointName.create("com.intellij.search.optionContributor");

  public abstract void processOptions(@NotNull SearchableOptionProcessor processor);
}
