// Stand-in for the platform's Cucumber plug-in: a cell of a table row.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GherkinTableCell extends GherkinPsiElement {
  public GherkinTableCell(@NotNull ASTNode node) { super(node); }
}
