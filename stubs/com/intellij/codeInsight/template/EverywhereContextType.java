// Stand-in for the IDE platform's EverywhereContextType: the live-template context that holds everywhere; the root of the other contexts.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class EverywhereContextType extends TemplateContextType {
  public EverywhereContextType() {
    super("OTHER", "Everywhere", null);
  }

  @Override
  public boolean isInContext(@NotNull PsiFile file, int offset) {
    return true;
  }
}
