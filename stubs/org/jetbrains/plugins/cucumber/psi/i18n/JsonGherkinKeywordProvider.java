// Stand-in for the platform's Cucumber plug-in: the Gherkin keyword provider (English keywords).
package org.jetbrains.plugins.cucumber.psi.i18n;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinElementType;
import org.jetbrains.plugins.cucumber.psi.GherkinKeywordProvider;
import org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonGherkinKeywordProvider implements GherkinKeywordProvider {
  private static final JsonGherkinKeywordProvider INSTANCE = new JsonGherkinKeywordProvider();
  private static final Map<String, GherkinElementType> KEYWORDS = new LinkedHashMap<>();

  static {
    KEYWORDS.put("Feature", GherkinTokenTypes.FEATURE_KEYWORD);
    KEYWORDS.put("Background", GherkinTokenTypes.BACKGROUND_KEYWORD);
    KEYWORDS.put("Scenario Outline", GherkinTokenTypes.SCENARIO_OUTLINE_KEYWORD);
    KEYWORDS.put("Scenario Template", GherkinTokenTypes.SCENARIO_OUTLINE_KEYWORD);
    KEYWORDS.put("Scenario", GherkinTokenTypes.SCENARIO_KEYWORD);
    KEYWORDS.put("Example", GherkinTokenTypes.SCENARIO_KEYWORD);
    KEYWORDS.put("Examples", GherkinTokenTypes.EXAMPLES_KEYWORD);
    KEYWORDS.put("Scenarios", GherkinTokenTypes.EXAMPLES_KEYWORD);
    for (String step : new String[]{"Given", "When", "Then", "And", "But", "*"}) KEYWORDS.put(step, GherkinTokenTypes.STEP_KEYWORD);
  }

  /** The provider for the element's feature file; only English keywords are known here, so that is every element's provider. */
  public static @NotNull GherkinKeywordProvider getKeywordProvider(@Nullable PsiElement element) { return INSTANCE; }

  /** The keywords, longest first, so that "Scenario Outline" is found before "Scenario". */
  public static @NotNull Iterable<String> keywords() {
    return KEYWORDS.keySet().stream().sorted((a, b) -> b.length() - a.length()).toList();
  }

  @Override
  public boolean isStepKeyword(@NotNull String keyword) { return KEYWORDS.get(keyword) == GherkinTokenTypes.STEP_KEYWORD; }

  @Override
  public @Nullable GherkinElementType getTokenType(@NotNull String keyword) { return KEYWORDS.get(keyword); }

  @Override
  public @Nullable String getBaseKeyword(@NotNull String language, @NotNull String keyword) {
    // The language argument is ignored: only English keywords are known, so a known keyword is its
    // own base keyword and any other gives null.
    return KEYWORDS.containsKey(keyword) ? keyword : null;
  }
}
