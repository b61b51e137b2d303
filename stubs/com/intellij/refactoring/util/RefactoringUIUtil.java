// Stand-in for the IDE platform's RefactoringUIUtil: how an element is named in refactoring messages.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class RefactoringUIUtil {
  private RefactoringUIUtil() { }

  /** The element as refactoring messages name it (see RefactoringDescriptionLocation), through the element description providers. */
  public static @NotNull String getDescription(@NotNull PsiElement element, boolean includeParent) {
    return com.intellij.psi.ElementDescriptionUtil.getElementDescription(
      element, includeParent ? RefactoringDescriptionLocation.WITH_PARENT : RefactoringDescriptionLocation.WITHOUT_PARENT);
  }
}
