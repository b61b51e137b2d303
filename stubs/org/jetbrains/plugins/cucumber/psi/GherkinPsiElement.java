// Stand-in for the platform's Cucumber plug-in: any element of a Gherkin tree.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class GherkinPsiElement extends ASTWrapperPsiElement {
  private static final TokenSet KEYWORDS = TokenSet.create(GherkinTokenTypes.FEATURE_KEYWORD, GherkinTokenTypes.BACKGROUND_KEYWORD,
                                                           GherkinTokenTypes.SCENARIO_KEYWORD, GherkinTokenTypes.SCENARIO_OUTLINE_KEYWORD,
                                                           GherkinTokenTypes.EXAMPLES_KEYWORD, GherkinTokenTypes.STEP_KEYWORD);

  public GherkinPsiElement(@NotNull ASTNode node) { super(node); }

  /** The text after the keyword on the keyword's line (the first TEXT token before a line break). */
  protected @NotNull String getTitleText() {
    boolean afterKeyword = false;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (!afterKeyword) {
        afterKeyword = KEYWORDS.contains(type);
      }
      else if (type == GherkinTokenTypes.TEXT) {
        return child.getText().trim();
      }
      else if (child.getText().contains("\n")) {
        break;
      }
    }
    return "";
  }
}
