// Stand-in for the IDE platform's FindUsagesHandler: the find-usages handler with its options dialog.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class FindUsagesHandler extends FindUsagesHandlerBase {
  /** Returned by factories to say "nothing to search" (e.g. the user cancelled a question). */
  public static final FindUsagesHandler NULL_HANDLER = new FindUsagesHandler() { };

  protected FindUsagesHandler(@NotNull PsiElement psiElement) {
    super(psiElement);
  }

  public @NotNull AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    return new CommonFindUsagesDialog(getPsiElement(), getProject(), getFindUsagesOptions(), toShowInNewTab, mustOpenInNewTab, isSingleFile, this);
  }

  /** Only for {@link #NULL_HANDLER}: a handler without an element, never searched. */
  private FindUsagesHandler() {
    super();
  }
}
