// Stand-in for the platform's Cucumber plug-in: a step (keyword and text) with its table or doc string, referring to its definition.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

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

  /** The step's text refers to the step definition that matches it, among those the registered BDD frameworks load for the file. */
  @Override
  public PsiReference @NotNull [] getReferences() {
    String name = getName();
    int start = getText().indexOf(name);
    if (name.isEmpty() || start < 0) return PsiReference.EMPTY_ARRAY;
    return new PsiReference[]{new PsiReferenceBase<PsiElement>(this, new TextRange(start, start + name.length())) {
      @Override
      public @Nullable PsiElement resolve() {
        Module module = ModuleUtilCore.findModuleForPsiElement(getElement());
        if (module == null) return null;
        for (CucumberJvmExtensionPoint extension : CucumberJvmExtensionPoint.EP_NAME.getExtensionList()) {
          for (AbstractStepDefinition definition : extension.loadStepsFor(getElement().getContainingFile(), module)) {
            if (definition.matches(name)) return definition.getElement();
          }
        }
        return null;
      }
    }};
  }
}
