// Stand-in for the IDE platform's LangDiffIgnoredRangeProvider: the ranges of a text in a language that the diff may ignore.
package com.intellij.diff.lang;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class LangDiffIgnoredRangeProvider {
  public static final ExtensionPointName<LangDiffIgnoredRangeProvider> EP_NAME = ExtensionPointName.create("com.intellij.diff.lang.DiffIgnoredRangeProvider");

  public abstract @NotNull String getDescription();

  protected abstract boolean accepts(@NotNull Project project, @NotNull Language language);

  protected abstract @NotNull List<TextRange> computeIgnoredRanges(@NotNull Project project, @NotNull CharSequence text, @NotNull Language language);

  public boolean isApplicable(@NotNull Project project, @NotNull Language language) {
    return accepts(project, language);
  }

  /** The ranges the diff ignores in the text of one side. */
  public @NotNull List<TextRange> getIgnoredRanges(@NotNull Project project, @NotNull CharSequence text, @NotNull Language language) {
    return computeIgnoredRanges(project, text, language);
  }
}
