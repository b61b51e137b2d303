// Stand-in for the platform's Cucumber plug-in: a scenario or background.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GherkinScenario extends GherkinPsiElement implements GherkinStepsHolder {
  public GherkinScenario(@NotNull ASTNode node) { super(node); }

  public boolean isBackground() { return getNode().findChildByType(GherkinTokenTypes.BACKGROUND_KEYWORD) != null; }

  @Override
  public @NotNull String getScenarioName() { return getTitleText(); }
}
