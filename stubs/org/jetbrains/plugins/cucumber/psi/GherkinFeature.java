// Stand-in for the platform's Cucumber plug-in: the feature of a .feature file with its scenarios.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GherkinFeature extends GherkinPsiElement {
  public GherkinFeature(@NotNull ASTNode node) { super(node); }
}
