// Stand-in for the platform's Cucumber plug-in: a step (keyword and text) with its table or doc string.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GherkinStep extends GherkinPsiElement {
  public GherkinStep(@NotNull ASTNode node) { super(node); }

  public @NotNull PsiElement getKeyword() {
    ASTNode keyword = getNode().findChildByType(GherkinTokenTypes.STEP_KEYWORD);
    if (keyword == null) throw new IllegalStateException("step without keyword: " + getText());
    return keyword.getPsi();
  }

  /** The step's text after the keyword. */
  @Override
  public @NotNull String getName() { return getTitleText(); }

  public @Nullable GherkinPystring getPystring() { return findChildByClass(GherkinPystring.class); }

  public @Nullable GherkinTable getTable() { return findChildByClass(GherkinTable.class); }
}
