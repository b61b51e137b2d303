// Stand-in for the IDE platform's PomService: turns a POM target into the PSI element that stands for it.
package com.intellij.pom.references;

import com.intellij.openapi.project.Project;
import com.intellij.pom.PomTarget;
import com.intellij.pom.PsiTarget;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PomService {
  private PomService() { }

  /** A PSI element is its own target; a PSI target gives the element it stands on; other targets have no PSI here. */
  public static @Nullable PsiElement convertToPsi(@NotNull PomTarget target) {
    if (target instanceof PsiElement) return (PsiElement)target;
    if (target instanceof PsiTarget) return ((PsiTarget)target).getNavigationElement();
    // The platform wraps other targets in a PSI element; here null.
    return null;
  }

  public static @Nullable PsiElement convertToPsi(@NotNull Project project, @NotNull PomTarget target) {
    return convertToPsi(target);
  }
}
