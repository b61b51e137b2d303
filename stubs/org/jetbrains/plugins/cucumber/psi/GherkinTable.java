// Stand-in for the platform's Cucumber plug-in: a table argument of a step or of examples.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GherkinTable extends GherkinPsiElement {
  public GherkinTable(@NotNull ASTNode node) { super(node); }

  public @Nullable GherkinTableRow getHeaderRow() {
    ASTNode header = getNode().findChildByType(GherkinElementTypes.TABLE_HEADER_ROW);
    return header == null ? null : (GherkinTableRow)header.getPsi();
  }
}
