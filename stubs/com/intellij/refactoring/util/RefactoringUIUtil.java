// Stand-in for the IDE platform's RefactoringUIUtil: how an element is named in refactoring messages.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usageView.UsageViewUtil;
import org.jetbrains.annotations.NotNull;

public final class RefactoringUIUtil {
  private RefactoringUIUtil() { }

  /** "kind <b><code>name</code></b>"; with includeParent the name is prefixed by the named parent ("Parent::name"). */
  public static @NotNull String getDescription(@NotNull PsiElement element, boolean includeParent) {
    String name = UsageViewUtil.getShortName(element);
    if (includeParent && element.getParent() instanceof PsiNamedElement && !(element.getParent() instanceof com.intellij.psi.PsiFile)) {
      String parentName = ((PsiNamedElement)element.getParent()).getName();
      if (parentName != null) name = parentName + "::" + name;
    }
    return UsageViewUtil.getType(element) + " <b><code>" + name + "</code></b>";
  }
}
