// Stand-in for the platform's Cucumber plug-in: a doc string argument of a step.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GherkinPystring extends GherkinPsiElement {
  public GherkinPystring(@NotNull ASTNode node) { super(node); }
}
