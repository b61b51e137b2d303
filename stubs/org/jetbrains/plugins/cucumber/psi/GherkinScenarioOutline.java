// Stand-in for the platform's Cucumber plug-in: a scenario outline with its examples.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GherkinScenarioOutline extends GherkinPsiElement implements GherkinStepsHolder {
  public GherkinScenarioOutline(@NotNull ASTNode node) { super(node); }

  @Override
  public @NotNull String getScenarioName() { return getTitleText(); }
}
