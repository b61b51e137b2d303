// Stand-in for the platform's Cucumber plug-in: the keywords of Gherkin in a spoken language.
package org.jetbrains.plugins.cucumber.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GherkinKeywordProvider {
  boolean isStepKeyword(@NotNull String keyword);

  /** The token type of the keyword, or null when it is none. */
  @Nullable GherkinElementType getTokenType(@NotNull String keyword);

  /** The English keyword of the same meaning, e.g. "Given" for a localized "Given". */
  @Nullable String getBaseKeyword(@NotNull String language, @NotNull String keyword);
}
