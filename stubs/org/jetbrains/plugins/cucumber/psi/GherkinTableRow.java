// Stand-in for the platform's Cucumber plug-in: a row of a table.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

public class GherkinTableRow extends GherkinPsiElement {
  public GherkinTableRow(@NotNull ASTNode node) { super(node); }

  public @NotNull List<GherkinTableCell> getPsiCells() { return Arrays.asList(findChildrenByClass(GherkinTableCell.class)); }
}
