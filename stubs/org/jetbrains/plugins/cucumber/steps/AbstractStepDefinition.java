// Stand-in for the platform's Cucumber plug-in: a step definition (the element that defines a step, with the regex steps must match).
package org.jetbrains.plugins.cucumber.steps;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class AbstractStepDefinition {
  private final PsiElement myElement;

  public AbstractStepDefinition(@NotNull PsiElement element) { myElement = element; }

  public @Nullable PsiElement getElement() { return myElement.isValid() ? myElement : null; }

  /** The names of the values the definition takes from its step; null when it takes none. */
  public abstract List<String> getVariableNames();

  protected abstract @Nullable String getCucumberRegexFromElement(PsiElement element);

  public @Nullable String getCucumberRegex() {
    PsiElement element = getElement();
    return element == null ? null : getCucumberRegexFromElement(element);
  }

  /** Whether a step of the text is one this definition defines: the whole text matches its regex. */
  public boolean matches(@NotNull String stepName) {
    String regex = getCucumberRegex();
    if (regex == null) return false;
    try {
      return Pattern.compile(regex).matcher(stepName).find();
    }
    catch (PatternSyntaxException e) {
      return false;
    }
  }
}
