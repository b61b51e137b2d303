// Stand-in for the IDE platform's SearchableOptionProcessor: collects the words by which settings search finds a settings page.
package com.intellij.ide.ui.search;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SearchableOptionProcessor {
  /** Makes the page with the id findable by the words of the text (stemmed when asked), shown as the hit under the path. */
  public abstract void addOptions(@NotNull String text, @Nullable String path, @Nullable String hit, @NotNull String configurableId,
                                  @Nullable String configurableDisplayName, boolean applyStemming);
}
