// Stand-in for the IDE platform's PsiLocation: a Location holding a PSI element.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiLocation<E extends PsiElement> extends Location<E> {
  private final E myElement;
  private final Project myProject;

  public PsiLocation(@NotNull E element) {
    this(element.getProject(), element);
  }

  public PsiLocation(@NotNull Project project, @NotNull E element) {
    myProject = project;
    myElement = element;
  }

  public static <T extends PsiElement> @Nullable Location<T> fromPsiElement(@Nullable T element) {
    return element != null ? new PsiLocation<>(element) : null;
  }

  @Override
  public @NotNull E getPsiElement() { return myElement; }

  @Override
  public @NotNull Project getProject() { return myProject; }
}
