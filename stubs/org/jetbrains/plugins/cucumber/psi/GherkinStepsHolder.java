// Stand-in for the platform's Cucumber plug-in: what holds steps (a background, scenario or scenario outline).
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface GherkinStepsHolder extends PsiElement {
  /** The title after the keyword; "" when there is none. */
  @NotNull String getScenarioName();
}
