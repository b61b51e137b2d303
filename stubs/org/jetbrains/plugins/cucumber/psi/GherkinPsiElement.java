// Stand-in for the platform's Cucumber plug-in: any element of a Gherkin tree.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GherkinPsiElement extends ASTWrapperPsiElement {
  public GherkinPsiElement(@NotNull ASTNode node) { super(node); }

  /** The text of the node's TEXT tokens on the keyword's line, joined. */
  protected @NotNull String getTitleText() {
    StringBuilder result = new StringBuilder();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == GherkinTokenTypes.TEXT) {
        if (result.length() > 0) break;
        result.append(child.getText());
      }
      else if (result.length() > 0 && child.getText().contains("\n")) {
        break;
      }
    }
    return result.toString().trim();
  }
}
